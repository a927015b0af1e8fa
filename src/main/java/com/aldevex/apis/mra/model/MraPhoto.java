/*
 * Holds one listing photo, read from an MLS API JSON object or built from its four strings, and
 * carries it through a Parcel as id, url, title and description in that order.
 */
package com.aldevex.apis.mra.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A listing photo on the MLS: its id, address, title and description.
 */
public class MraPhoto implements Parcelable {

    private final String id;
    private final String url;
    private final String title;
    private final String description;

    public MraPhoto(JSONObject json) {
        // optString turns any absent field into an empty string, so a photo read from JSON never
        // has null fields.
        this(json.optString("id"), json.optString("url"), json.optString("title"), json.optString("description"));
    }

    public MraPhoto(String id, String url, String title, String description) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
    }

    public static final Creator<MraPhoto> CREATOR = new Creator<MraPhoto>() {
        @Override
        public MraPhoto createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads match the write order and
            // land in the right parameters.
            return new MraPhoto(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public MraPhoto[] newArray(int size) {
            return new MraPhoto[size];
        }
    };
}
