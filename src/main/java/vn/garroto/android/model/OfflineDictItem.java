/*
 * Plain holder for a dictionary term with a verb flag and two int values, position and
 * compressedSize, that can be passed between Android components as a Parcelable.
 */
package vn.garroto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflineDictItem implements Parcelable
{
	private String term;
	private boolean isEnglishVerb;
	private int position;
	private int compressedSize;

	public OfflineDictItem()
	{
	}

	public OfflineDictItem(String term, boolean isEnglishVerb, int position, int compressedSize)
	{
		this.term = term;
		this.isEnglishVerb = isEnglishVerb;
		this.position = position;
		this.compressedSize = compressedSize;
	}

	public boolean isEnglishVerb()
	{
		return isEnglishVerb;
	}

	public void setEnglishVerb(boolean isVerb)
	{
		this.isEnglishVerb = isVerb;
	}

	public int getCompressedSize()
	{
		return compressedSize;
	}

	public void setCompressedSize(int compressedSize)
	{
		this.compressedSize = compressedSize;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public String getTerm()
	{
		return term;
	}

	public void setTerm(String term)
	{
		this.term = term;
	}

	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		// Fields are written as flag, position, size, then term, and the Parcel constructor must
		// read them in exactly this order; the flag takes one byte, 1 for true and 0 for false.
		out.writeByte((byte) (isEnglishVerb ? 1 : 0));
		out.writeInt(position);
		out.writeInt(compressedSize);
		out.writeString(term);
	}

	private OfflineDictItem(Parcel in)
	{
		// Only a byte equal to 1 gives true, so a flag written as true comes back true and any
		// other byte gives false.
		isEnglishVerb = in.readByte() == 1;
		position = in.readInt();
		compressedSize = in.readInt();
		term = in.readString();
		}

	public static final Parcelable.Creator<OfflineDictItem> CREATOR = new Parcelable.Creator<OfflineDictItem>()
	{
		public OfflineDictItem createFromParcel(Parcel in) { return new OfflineDictItem(in); }

		public OfflineDictItem[] newArray(int size)
		{
			return new OfflineDictItem[size];
		}
	};
}
