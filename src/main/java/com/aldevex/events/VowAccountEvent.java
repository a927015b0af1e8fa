/*
 * Carries the search criteria that need VOW access, plus the answer to that request, through a
 * Parcel, so the event can be passed wherever a Parcelable is accepted.
 */
package com.aldevex.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.FilterCriteria;

/**
 * A search that needs VOW access (its criteria), and the outcome of asking for it: result code 0
 * the user has VOW access, 1 not (declined or cancelled).
 */
public class VowAccountEvent implements Parcelable {

    private final FilterCriteria criteria;
    /**
     * Starts at 1, so an event nobody answered reads as having no access.
     */
    private int resultCode = 1;

    public VowAccountEvent(FilterCriteria criteria) {
        this.criteria = criteria;
    }

    protected VowAccountEvent(Parcel in) {
        // Reads in the same order that writeToParcel writes: the criteria first, then the result
        // code. Changing one order without the other would mix up the values.
        criteria = in.readParcelable(FilterCriteria.class.getClassLoader());
        resultCode = in.readInt();
    }

    public FilterCriteria getCriteria() {
        return criteria;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public boolean hasAccess() {
        return resultCode == 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(criteria, flags);
        dest.writeInt(resultCode);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this field to rebuild events from a Parcel and to create typed arrays of
     * them.
     */
    public static final Creator<VowAccountEvent> CREATOR = new Creator<VowAccountEvent>() {
        @Override
        public VowAccountEvent createFromParcel(Parcel in) {
            return new VowAccountEvent(in);
        }

        @Override
        public VowAccountEvent[] newArray(int size) {
            return new VowAccountEvent[size];
        }
    };
}
