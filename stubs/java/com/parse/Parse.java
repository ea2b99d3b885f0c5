/*
 * Stand-in for the Parse push/analytics SDK (not served here): Parse.initialize. There is no Parse
 * server to set up, so it does nothing.
 */
package com.parse;

import android.content.Context;

public class Parse {

	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
