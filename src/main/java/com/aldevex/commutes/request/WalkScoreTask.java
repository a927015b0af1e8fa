/*
 * Looks up a walk score for one commute off the main thread and reports the result through a
 * callback. doInBackground builds CommuteSettings from the first CommuteTime and the stored
 * coordinate, then asks WalkScoreClient, created with apiKey, for the result. onPostExecute, on
 * the main thread, passes either the travel time and commute type or a failure to the callback.
 * commuteType is the state shared between the two steps.
 */
package com.aldevex.commutes.request;

import android.os.AsyncTask;

import com.aldevex.commute.constants.CommuteType;
import com.aldevex.commute.models.CommuteSettings;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.commute.models.WalkScoreResult;
import com.aldevex.commutes.CommuteCallback;
import com.aldevex.commutes.client.WalkScoreClient;
import com.aldevex.config2.CommuteService;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.search.Coordinate;

import java.io.IOException;

import timber.log.Timber;

public class WalkScoreTask extends AsyncTask<CommuteTime, Void, WalkScoreResult> {

    private String apiKey;
    private Coordinate coordinate;
    private CommuteCallback callback;
    /**
     * Written in doInBackground and read in onPostExecute; it stays null until the task runs.
     */
    private CommuteType commuteType;

    public WalkScoreTask(final String apiKey,
                         final Coordinate coordinate,
                         final CommuteCallback callback) {
        this.apiKey = apiKey;
        this.coordinate = coordinate;
        this.callback = callback;
    }

    @Override
    protected WalkScoreResult doInBackground(CommuteTime... params) {
        // Only the first parameter is used. Executing with no parameters throws
        // ArrayIndexOutOfBoundsException here.
        final CommuteTime require = params[0];
        commuteType = require.getType();
        // IOException and AldeVexException are logged and become a null result, which
        // onPostExecute reports as onCalculationFailed. Other exceptions are not caught here.
        try {
            CommuteSettings commuteSettings = CommuteService.getCommuteSettings(require, coordinate.getLatitude(), coordinate.getLongitude());
            WalkScoreClient walkScoreClient = new WalkScoreClient(apiKey);
            return walkScoreClient.fetchWalkScore(commuteSettings);
        } catch (IOException | AldeVexException e) {
            Timber.e(e, "Result error");
        }
        return null;
    }

    @Override
    protected void onPostExecute(WalkScoreResult result) {
        // With no callback, the result is dropped and nothing is reported.
        if (callback != null) {
            if (result != null) {
                callback.onTravelTimeCalculated(result.getTravelTime(), commuteType);
            } else {
                callback.onCalculationFailed();
            }
        }
    }
}
