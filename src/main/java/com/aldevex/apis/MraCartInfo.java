/*
 * Adds a listing count and a list kind to the id and name kept by MraKeyValue. A Parcel holds the
 * parent's id and name first, then count, then kind, and the Parcel constructor reads them back in
 * that same order.
 */
package com.aldevex.apis;

import android.os.Parcel;

/**
 * An MLS cart: its id, its name (the value) and how many listings it holds. Saved searches and auto
 * emails are listed the same way, told apart by their type.
 */
public class MraCartInfo extends MraKeyValue {

    public enum CartType { Cart, SavedSearch, AutoEmail }

    private final int count;
    private final CartType cartType;

    public MraCartInfo(String id, String name, int count) {
        // A list made without a kind is a plain cart.
        this(id, name, count, CartType.Cart);
    }

    public MraCartInfo(String id, String name, int count, CartType cartType) {
        super(id, name);
        this.count = count;
        this.cartType = cartType;
    }

    protected MraCartInfo(Parcel in) {
        super(in);
        count = in.readInt();
        // The kind travels as its ordinal, so CartType's constant order must match between writing
        // and reading; for example SavedSearch is sent as 1.
        cartType = CartType.values()[in.readInt()];
    }

    public int getCount() {
        return count;
    }

    public CartType getCartType() {
        return cartType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(count);
        dest.writeInt(cartType.ordinal());
    }

    public static final Creator<MraCartInfo> CREATOR = new Creator<MraCartInfo>() {
        @Override
        public MraCartInfo createFromParcel(Parcel in) {
            return new MraCartInfo(in);
        }

        @Override
        public MraCartInfo[] newArray(int size) {
            return new MraCartInfo[size];
        }
    };
}
