/*
 * Holds one category of common sentences as built from a database row: an id, a display name and a
 * sequence value that no getter returns.
 */
package vn.garroto.android.model;

/**
 * One row of pattern_category in pattern.sqlite.
 */
public class CommonSentenceCategory {
	private int id;
	private String name;
	private int sequence;

	public CommonSentenceCategory(int id, String name, int sequence) {
		this.id = id;
		this.name = name;
		this.sequence = sequence;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
