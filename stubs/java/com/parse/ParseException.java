/*
 * Stand-in for the Parse push/analytics SDK (not served here): the error a Parse call reports.
 */
package com.parse;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
