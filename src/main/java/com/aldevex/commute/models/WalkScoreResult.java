/*
 * Holds one travel time, built by WalkScoreClient after rounding the API's seconds to minutes.
 */
package com.aldevex.commute.models;

/**
 * One Walk Score travel-time answer: how long the trip takes in the requested mode.
 */
public class WalkScoreResult {

    private final int travelTime;

    public WalkScoreResult(int travelTime) {
        this.travelTime = travelTime;
    }

    /**
     * @return Returns the travel time in whole minutes.
     */
    public int getTravelTime() {
        return this.travelTime;
    }
}
