/*
 * Stand-in for the Parse push/analytics SDK (not served here): PushService. No push ever arrives;
 * it keeps the activity class a push would open.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}
}
