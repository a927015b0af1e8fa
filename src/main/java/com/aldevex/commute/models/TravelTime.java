package com.aldevex.commute.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Per-mode travel times for one commute entry. Each value is 0 until it is set.
 */
public class TravelTime implements Parcelable {


    int drive = 0;
    int transit = 0;
    int walk = 0;
    int bike = 0;

    public TravelTime() {}

    /**
     * Returns all four modes to 0, the same state as a new instance.
     */
    public void reset() {
        this.drive = 0;
        this.transit = 0;
        this.walk = 0;
        this.bike = 0;
    }

    /**
     * Gets the bicycle travel time.
     *
     * @return Returns the bicycle travel time.
     */
    public int getBike() {
        return this.bike;
    }

    /**
     * Gets the driving travel time.
     *
     * @return Gets the driving travel time.
     */
    public int getDrive() {
        return drive;
    }

    /**
     * Gets the transit travel time.
     *
     * @return Gets the transit travel time.
     */
    public int getTransit() {
        return transit;
    }

    /**
     * Gets the walking travel time.
     *
     * @return Gets the walking travel time.
     */
    public int getWalk() {
        return walk;
    }

    /**
     * Sets the bicycle travel time.
     */
    public void setBike(int bike) {
        this.bike = bike;
    }

    /**
     * Sets the driving travel time.
     *
     * @param time Sets the driving travel time.
     */
    public void setDrive(int time) {
        this.drive = time;
    }

    /**
     * Sets the transit travel time.
     *
     * @param time Sets the transit travel time.
     */
    public void setTransit(int time) {
        this.transit = time;
    }

    /**
     * Sets the walking travel time.
     *
     * @param time Sets the walking travel time.
     */
    public void setWalk(int time) {
        this.walk = time;
    }

    /**************************************
     **************************************
     **************************************
     * PARCELABLE IMPLEMENTATION
     * ************************************
     * ************************************
     * ************************************
     */
    public static final Creator CREATOR = new Creator<TravelTime>() {
        @Override
        public TravelTime createFromParcel(Parcel in) {
            return new TravelTime(in);
        }

        @Override
        public TravelTime[] newArray(int size) {
            return new TravelTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes drive, transit, walk and bike in that order. The Parcel constructor reads them back
     * in the same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.drive);
        dest.writeInt(this.transit);
        dest.writeInt(this.walk);
        dest.writeInt(this.bike);
    }

    protected TravelTime(Parcel in) {
        this.drive = in.readInt();
        this.transit = in.readInt();
        this.walk = in.readInt();
        this.bike = in.readInt();
    }

}
