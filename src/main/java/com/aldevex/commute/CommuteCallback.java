/*
 * Receives the results of CommuteManager.requestCommuteTime, and of fetchCommuteTime, which
 * forwards its commutes-package callback to this one.
 */
package com.aldevex.commute;

import com.aldevex.commute.constants.CommuteType;

/**
 * Told, on the main thread, each travel time worked out for a commute location (in minutes), or
 * that it could not be worked out.
 */
public interface CommuteCallback {

    void onCommuteTime(int minutes, CommuteType type);

    void onFailure();
}
