/*
 * Holds one contact entry in memory and passes it between components as a Parcel. writeToParcel
 * writes the three longs, the int and the eight strings in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Host.seedList sets lid to the
 * owning list's id and order to the entry's position in that list.
 */
package com.solrerel.mobilepremium.dbfiles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the contacts table. Every column is not null, so the strings start as "" and a
 * contact with only some fields set can still be inserted.
 */
public class ContactObject implements Parcelable {
    private long id;
    /**
     * Id of the list this contact belongs to; the lists code deletes contacts by this column when
     * their list is removed.
     */
    private long lid;
    /**
     * Position within the list; Host.seedList gives the entries 0, 1, 2 in the order they are
     * passed.
     */
    private long order;
    private int type;
    private String name = "";
    private String phone = "";
    private String photo = "";
    private String soundName = "";
    private String soundFilePath = "";
    private String recordingName = "";
    private String recordingFilePath = "";
    private String notes = "";

    public ContactObject() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both methods, or every later field is read from the wrong bytes.
     */
    protected ContactObject(Parcel in) {
        id = in.readLong();
        lid = in.readLong();
        order = in.readLong();
        type = in.readInt();
        // A string written as null comes back as null, replacing the "" default.
        name = in.readString();
        phone = in.readString();
        photo = in.readString();
        soundName = in.readString();
        soundFilePath = in.readString();
        recordingName = in.readString();
        recordingFilePath = in.readString();
        notes = in.readString();
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public long getLId() { return lid; }

    public void setLId(long lid) { this.lid = lid; }

    public long getOrder() { return order; }

    public void setOrder(long order) { this.order = order; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getName() { return name; }

    /**
     * Setters store the value as given, including null, so the "" defaults only cover fields never
     * set.
     */
    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getPhoto() { return photo; }

    public void setPhoto(String photo) { this.photo = photo; }

    public String getSoundName() { return soundName; }

    public void setSoundName(String soundName) { this.soundName = soundName; }

    public String getSoundFilePath() { return soundFilePath; }

    public void setSoundFilePath(String soundFilePath) { this.soundFilePath = soundFilePath; }

    public String getRecordingName() { return recordingName; }

    public void setRecordingName(String recordingName) { this.recordingName = recordingName; }

    public String getRecordingFilePath() { return recordingFilePath; }

    public void setRecordingFilePath(String recordingFilePath) { this.recordingFilePath = recordingFilePath; }

    public String getNotes() { return notes; }

    public void setNotes(String notes) { this.notes = notes; }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(lid);
        dest.writeLong(order);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(photo);
        dest.writeString(soundName);
        dest.writeString(soundFilePath);
        dest.writeString(recordingName);
        dest.writeString(recordingFilePath);
        dest.writeString(notes);
    }

    /**
     * The framework looks up this public static field by name to rebuild objects from a Parcel.
     */
    public static final Creator<ContactObject> CREATOR = new Creator<ContactObject>() {
        @Override
        public ContactObject createFromParcel(Parcel in) {
            return new ContactObject(in);
        }

        @Override
        public ContactObject[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the caller to fill.
            return new ContactObject[size];
        }
    };
}
