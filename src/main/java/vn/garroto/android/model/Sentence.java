/*
 * English/Vietnamese sentence pair with an id that can be passed between Android components inside
 * a Parcel.
 */
package vn.garroto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Sentence implements Parcelable {
	private String inVietnamese;
	private String inEnglish;
	private String _id;

	public Sentence() {
	}

	public Sentence(String _id, String inEnglish, String inVietnamese) {
		super();
		this._id = _id;
		this.inEnglish = inEnglish;
		this.inVietnamese = inVietnamese;
	}

	public String getInEnglish() {
		return inEnglish;
	}

	public void setInEnglish(String inEnglish) {
		this.inEnglish = inEnglish;
	}

	public String getInVietnamese() {
		return inVietnamese;
	}

	public void setInVietnamese(String inVietnamese) {
		this.inVietnamese = inVietnamese;
	}

	// Parcelling part
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is Vietnamese, English, id, which differs from the constructor's argument order
	 * (id, English, Vietnamese); the Parcel constructor reads in this same order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(inVietnamese);
		out.writeString(inEnglish);
		out.writeString(_id);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild Sentence objects from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Sentence> CREATOR = new Parcelable.Creator<Sentence>() {
		public Sentence createFromParcel(Parcel in) {
			return new Sentence(in);
		}

		public Sentence[] newArray(int size) {

			return new Sentence[size];
		}

	};

	// Constructor gets passed a Parcel and grabs the data.
	private Sentence(Parcel in) {
		// Reading in any other order would swap the fields silently, since all three are strings.
		this.inVietnamese = in.readString();
		this.inEnglish = in.readString();
		this._id = in.readString();
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
}
