/*
 * Extends Pair so a row is a label (first) and a value (second), plus an action string. getAction
 * builds a new Action on every call: "copy" copies the row's value, and any other non-null text
 * becomes a link Action. The three strings are parceled in the order label, value, action, and
 * CREATOR reads them straight into the public constructor.
 */
package com.aldevex.listingdetails.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pair;

/**
 * A row of a details section: label (first, may be null) and value (second), with an optional
 * action on the value (a link, or "copy" to copy the value).
 */
public class DetailsRowData extends Pair<String, String> implements Parcelable {

    private final String action;

    public DetailsRowData(String label, String value, String action) {
        super(label, value);
        this.action = action;
    }

    /**
     * Null when the row has no action.
     */
    public Action getAction() {
        if (action == null) return null;
        // With action "copy" and value "4" this gives Action("copy", "4"); any other action text
        // becomes Action("url", text), and the row's value is not used.
        return isCopyable() ? new Action(Action.TYPE_COPY, second) : new Action(action);
    }

    public boolean isCopyable() {
        return Action.TYPE_COPY.equals(action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
        dest.writeString(action);
    }

    public static final Creator<DetailsRowData> CREATOR = new Creator<DetailsRowData>() {
        @Override
        public DetailsRowData createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads fill label, value and action in
            // the order they were written.
            return new DetailsRowData(source.readString(), source.readString(), source.readString());
        }

        @Override
        public DetailsRowData[] newArray(int size) {
            return new DetailsRowData[size];
        }
    };
}
