/*
 * ORMLite-mapped saved sentence pair filed under a FavoriteCategory, with an ordering number and a
 * sentence id that can appear at most once in the table.
 */
package vn.garroto.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Favorite {
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Stored as the category's id column and declared not null, so the category passed to the
	 * constructor must be set before the row is inserted.
	 */
	@DatabaseField(foreign = true, canBeNull = false)
	private FavoriteCategory favoriteCategory;

	/**
	 * The public constructor leaves this at 0, so a new favorite has sequence 0 until setSequence
	 * is called.
	 */
	@DatabaseField(canBeNull = false)
	private int sequence;

	@DatabaseField
	private String sentenceEn;

	@DatabaseField
	private String sentenceVi;

	/**
	 * The unique index spans all categories, so inserting a second favorite with the same id fails
	 * even under another category.
	 */
	@DatabaseField(uniqueIndex = true)
	private String sentenceId;

	Favorite() {
	}

	public Favorite(String sentenceId, String sentenceEn, String sentenceVi,
			FavoriteCategory favoriteCategory) {
		super();
		this.sentenceId = sentenceId;
		this.sentenceEn = sentenceEn;
		this.sentenceVi = sentenceVi;
		this.favoriteCategory = favoriteCategory;
	}

	@Override
	public String toString() {
		return sentenceEn + "\n" + sentenceVi;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSentenceVi() {
		return sentenceVi;
	}

	public void setSentenceVi(String sentenceVi) {
		this.sentenceVi = sentenceVi;
	}

	public String getSentenceEn() {
		return sentenceEn;
	}

	public void setSentenceEn(String sentenceEn) {
		this.sentenceEn = sentenceEn;
	}

	public FavoriteCategory getFavoriteCategory() {
		return favoriteCategory;
	}

	public void setFavoriteCategory(FavoriteCategory favoriteCategory) {
		this.favoriteCategory = favoriteCategory;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getSentenceId() {
		return sentenceId;
	}

	public void setSentenceId(String sentenceId) {
		this.sentenceId = sentenceId;
	}
}
