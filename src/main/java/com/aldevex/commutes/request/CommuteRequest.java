/*
 * Fetches a home's travel time to one saved commute location for each CommuteType in turn on a
 * background thread, through WalkScoreClient. Each result is posted with publishProgress as a
 * (type, minutes) pair. onProgressUpdate, on the main thread, records it on the shared CommuteTime
 * and passes it to the callback. A failed type is logged and skipped, and onPostExecute reports a
 * single onFailure at the end if any type failed.
 */
package com.aldevex.commutes.request;

import android.os.AsyncTask;

import com.aldevex.commute.CommuteCallback;
import com.aldevex.commute.constants.CommuteType;
import com.aldevex.commute.models.CommuteSettings;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.commutes.client.WalkScoreClient;
import com.aldevex.config2.CommuteService;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.search.Coordinate;

import java.io.IOException;

import timber.log.Timber;

/**
 * Works out the travel times from a home to a commute location in every mode (Walk Score), one
 * after the other, telling the callback each one as it arrives, and once that some failed.
 */
public class CommuteRequest extends AsyncTask<Void, Object, Boolean> {

    private final String apiKey;
    private final CommuteTime commuteTime;
    private final Coordinate origin;
    private final CommuteCallback callback;

    public CommuteRequest(String apiKey, CommuteTime commuteTime, Coordinate origin, CommuteCallback callback) {
        this.apiKey = apiKey;
        this.commuteTime = commuteTime;
        this.origin = origin;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean allFound = true;
        WalkScoreClient client = new WalkScoreClient(apiKey);
        for (CommuteType type : CommuteType.values()) {
            // A cancelled task stops before the next request. AsyncTask then calls onCancelled
            // rather than onPostExecute, so no failure is reported.
            if (isCancelled()) break;
            // Fresh settings are built for each type, since setType below overwrites the mode that
            // CommuteService copied from the saved location.
            CommuteSettings settings = CommuteService.getCommuteSettings(commuteTime, origin.getLatitude(), origin.getLongitude());
            settings.setType(type);
            try {
                publishProgress(type, client.fetchWalkScore(settings).getTravelTime());
            } catch (IOException | AldeVexException e) {
                Timber.e(e, "No %s commute time", type);
                allFound = false;
            }
        }
        return allFound;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        CommuteType type = (CommuteType) values[0];
        // The pair's order is the one doInBackground publishes: the type first, then the minutes.
        int minutes = (Integer) values[1];
        commuteTime.setDuration(type, minutes);
        callback.onCommuteTime(minutes, type);
    }

    @Override
    protected void onPostExecute(Boolean allFound) {
        if (!allFound) {
            callback.onFailure();
        }
    }
}
