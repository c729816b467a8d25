/*
 * Carries one list's id, name and type. It rebuilds itself from a Parcel by reading the id, name
 * and type in the order writeToParcel writes them.
 */
package com.solrerel.mobilepremium.dbfiles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the lists table. Parcelable so that the screens can keep lists of them in a Bundle.
 */
public class ListObject implements Parcelable {
	private long id;
	private String name = "";
	/**
	 * The value getAllLists filters on; it is stored as text and parsed into this long when read
	 * back.
	 */
	private long type;

	public ListObject() {
	}

	/**
	 * Must mirror writeToParcel: long, string, long, or the fields are read from the wrong bytes.
	 */
	protected ListObject(Parcel in) {
		id = in.readLong();
		name = in.readString();
		type = in.readLong();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeLong(type);
	}

	public static final Creator<ListObject> CREATOR = new Creator<ListObject>() {
		@Override
		public ListObject createFromParcel(Parcel in) {
			return new ListObject(in);
		}

		@Override
		public ListObject[] newArray(int size) {
			return new ListObject[size];
		}
	};
}
