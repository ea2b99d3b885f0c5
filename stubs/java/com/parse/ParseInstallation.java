/*
 * Stand-in for the Parse push/analytics SDK (not served here): the current installation. It keeps
 * the values the app puts on it; a save has no server to go to and reports success.
 */
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {

	private static final ParseInstallation current = new ParseInstallation();
	private final Map<String, Object> values = new HashMap<String, Object>();

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void saveInBackground(SaveCallback callback) {
		if (callback != null)
			callback.done(null);
	}
}
