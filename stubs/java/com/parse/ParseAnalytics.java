/*
 * Stand-in for the Parse push/analytics SDK (not served here): app-open tracking. There is no
 * analytics server, so nothing is sent.
 */
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

	public static void trackAppOpened(Intent intent) {
	}
}
