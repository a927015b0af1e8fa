/*
 * This is the callback WalkScoreTask reports to; CommuteManager.fetchCommuteTime wraps it to
 * forward into com.aldevex.commute.CommuteCallback.
 */
package com.aldevex.commutes;

import com.aldevex.commute.constants.CommuteType;

/**
 * Receives the outcome of a commute time calculation on the main thread.
 */
public interface CommuteCallback {

    /**
     * @param travelTime the travel time in minutes.
     * @param type       the mode the time was calculated for.
     */
    void onTravelTimeCalculated(int travelTime, CommuteType type);

    void onCalculationFailed();
}
