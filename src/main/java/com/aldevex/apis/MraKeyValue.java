/*
 * Holds an id and its display text, both fixed at construction, and carries them through a Parcel.
 * Subclasses such as MraCartInfo call this Parcel constructor and writeToParcel first and append
 * their own fields after, so id then value must stay the first two strings.
 */
package com.aldevex.apis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id and the text shown for it, as the MLS API lists things (auto emails, carts).
 */
public class MraKeyValue implements Parcelable {

    private final String id;
    private final String value;

    public MraKeyValue(String id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Reads id then value, the order writeToParcel writes them.
     */
    protected MraKeyValue(Parcel in) {
        id = in.readString();
        value = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MraKeyValue> CREATOR = new Creator<MraKeyValue>() {
        @Override
        public MraKeyValue createFromParcel(Parcel in) {
            return new MraKeyValue(in);
        }

        @Override
        public MraKeyValue[] newArray(int size) {
            return new MraKeyValue[size];
        }
    };
}
