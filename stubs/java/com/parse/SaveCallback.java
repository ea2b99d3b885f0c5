/*
 * Stand-in for the Parse push/analytics SDK (not served here): the callback of a background save.
 */
package com.parse;

public abstract class SaveCallback {

	public abstract void done(ParseException e);
}
