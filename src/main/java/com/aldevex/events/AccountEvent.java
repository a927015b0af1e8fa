/*
 * Parcelable holder for an account id, a count, an optional annotation and a selection flag. The
 * public constructor sets the id and count, and setters fill in the rest. The Parcel constructor
 * reads the fields back in the same order that writeToParcel writes them.
 */
package com.aldevex.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.search.HomeAnnotation;

public class AccountEvent implements Parcelable {

    private int accountId;
    private int count;
    private HomeAnnotation annotation;
    private boolean selected;

    /**
     * The annotation starts null and the selection flag starts false until their setters are
     * called.
     */
    public AccountEvent(int account, int count) {

        this.accountId = account;
        this.count = count;
    }


    public int getAccountId() {
        return accountId;
    }

    public int getCount() {
        return count;
    }

    public HomeAnnotation getAnnotation() {
        return annotation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAnnotation(HomeAnnotation annotation) {
        this.annotation = annotation;
    }

    /**
     * Lets Android rebuild single instances and arrays of AccountEvent from a parcel.
     */
    public static final Creator<AccountEvent> CREATOR = new Creator<AccountEvent>() {
        @Override
        public AccountEvent createFromParcel(Parcel in) {
            return new AccountEvent(in);
        }

        @Override
        public AccountEvent[] newArray(int size) {
            return new AccountEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor below: accountId, then count, then the
        // annotation, which may be null.
        dest.writeInt(accountId);
        dest.writeInt(count);
        dest.writeParcelable(annotation, flags);
    }

    //we are going to use this constructor to re-create the object from the parcel
    protected AccountEvent(Parcel in){
        accountId = in.readInt();
        count = in.readInt();
        annotation = in.readParcelable(HomeAnnotation.class.getClassLoader());
    }

}
