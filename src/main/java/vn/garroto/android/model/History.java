/*
 * ORMLite-mapped record of one searched sentence with its creation time, an optional stype number,
 * and a lazily loaded collection of the Cache rows that point back to it.
 */
package vn.garroto.android.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class History {
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Unique and not null, so each sentence text has at most one History row; inserting the same
	 * text again fails.
	 */
	@DatabaseField(uniqueIndex = true, canBeNull = false)
	private String sentence;

	@DatabaseField(canBeNull = false)
	private Date datetime;

	@DatabaseField(canBeNull = true)
	private Integer stype;

	public Integer getStype() {
		return stype;
	}

	public void setStype(Integer stype) {
		this.stype = stype;
	}

	/**
	 * Not eager, so the Cache rows are fetched from the database when the collection is iterated,
	 * not when the History itself is read.
	 */
	@ForeignCollectionField(eager = false)
	ForeignCollection<Cache> caches;

	History() {
	}

	public History(String sentence, int stype) {
		super();
		this.sentence = sentence;
		// Set to the moment this object is constructed.
		this.datetime = new Date();
		this.stype = stype;
	}

	@Override
	public String toString() {
		return sentence;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public ForeignCollection<Cache> getCaches() {
		return caches;
	}

	public void setCaches(ForeignCollection<Cache> caches) {
		this.caches = caches;
	}
}
