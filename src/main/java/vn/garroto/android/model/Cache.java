/*
 * ORMLite-mapped row holding one English/Vietnamese sentence pair tied to a History entry, so that
 * History's lazily loaded caches collection can list its stored pairs.
 */
package vn.garroto.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Cache {
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Stored as the History's id column and declared not null, so setHistory must be called before
	 * inserting a Cache built by the public constructor.
	 */
	@DatabaseField(foreign = true, canBeNull = false)
	private History history;

	@DatabaseField
	private String sentenceEn;

	@DatabaseField
	private String sentenceVi;

	/**
	 * Unlike Favorite's sentenceId, this has no unique index, so several rows may share one id.
	 */
	@DatabaseField
	private String sentenceId;

	Cache() {
	}

	public Cache(String sentenceId, String sentenceEn, String sentenceVi) {
		super();
		this.setSentenceId(sentenceId);
		this.sentenceEn = sentenceEn;
		this.sentenceVi = sentenceVi;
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

	public History getHistory() {
		return history;
	}

	public void setHistory(History history) {
		this.history = history;
	}

	public String getSentenceVi() {
		return sentenceVi;
	}

	public void setSentenceVi(String resultVi) {
		this.sentenceVi = resultVi;
	}

	public String getSentenceEn() {
		return sentenceEn;
	}

	public void setSentenceEn(String searchEn) {
		this.sentenceEn = searchEn;
	}

	public String getSentenceId() {
		return sentenceId;
	}

	public void setSentenceId(String sentenceId) {
		this.sentenceId = sentenceId;
	}
}
