/*
 * Bare data holder pairing a term string with its description.
 */
package vn.garroto.android.model;

public class Term {
	public String term;
	public String desc;
}
