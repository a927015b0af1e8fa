/*
 * A process-wide singleton that owns the list of commute locations and starts travel-time
 * requests. On first access the list is read from the preferences as Gson JSON. add and remove
 * change the list in memory and keep each entry's position equal to its index, and only save
 * writes it back. Every request started is tracked, so cancelPendingCalculations can stop all of
 * them.
 */
package com.aldevex.commutes;

import android.os.AsyncTask;

import com.aldevex.BaseApplication;
import com.aldevex.commute.CommuteCallback;
import com.aldevex.commute.constants.CommuteType;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.commutes.request.CommuteRequest;
import com.aldevex.commutes.request.WalkScoreTask;
import com.aldevex.config.AppConfig;
import com.aldevex.search.Coordinate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's commute locations, kept in the app preferences ("commuteTimes"), and the travel
 * times from a home to them (Walk Score, key mraWalkScoreApiKey).
 */
public class CommuteManager {

    private static final String PREFS_KEY = "commuteTimes";
    private static CommuteManager instance;

    private final List<CommuteTime> commuteTimes = new ArrayList<>();
    /**
     * Holds the requests started and not known to be finished; finished ones are pruned each time
     * a new one is tracked.
     */
    private final List<AsyncTask<?, ?, ?>> pending = new ArrayList<>();
    /**
     * loaded is set before the read, so a parse that throws is not tried again on later calls.
     */
    private boolean loaded;

    public static synchronized CommuteManager getInstance() {
        if (instance == null) {
            instance = new CommuteManager();
        }
        return instance;
    }

    /**
     * Reads the kept locations the first time; later calls keep the list as it is.
     */
    public void loadCommuteTimes() {
        if (loaded) return;
        loaded = true;
        String json = BaseApplication.getAppPreferences().getString(PREFS_KEY, null);
        if (json != null) {
            List<CommuteTime> saved = new Gson().fromJson(json, new TypeToken<List<CommuteTime>>() {}.getType());
            commuteTimes.clear();
            commuteTimes.addAll(saved);
        }
    }

    public List<CommuteTime> getCommuteTimes() {
        loadCommuteTimes();
        // Returns the live list, not a copy, so changes made through it are written by the next
        // save.
        return commuteTimes;
    }

    /**
     * Commute times show on the map: at least one location is active.
     */
    public boolean isEnabled() {
        for (CommuteTime commuteTime : getCommuteTimes()) {
            if (commuteTime.isActive())
                return true;
        }
        return false;
    }

    public void addCommuteTime(CommuteTime commuteTime) {
        getCommuteTimes().add(commuteTime);
        // A new entry's position is its index, so the third location gets 2.
        commuteTime.setPosition(commuteTimes.size() - 1);
    }

    public void removeCommuteTime(CommuteTime commuteTime) {
        getCommuteTimes().remove(commuteTime);
        // The remaining entries are renumbered so positions stay 0..n-1 with no gap: removing
        // position 1 of 3 moves position 2 to 1.
        for (int i = 0; i < commuteTimes.size(); i++) {
            commuteTimes.get(i).setPosition(i);
        }
    }

    public void save() {
        // Writes the whole list as Gson JSON; apply stores it in the background.
        BaseApplication.getAppPreferences().edit().putString(PREFS_KEY, new Gson().toJson(getCommuteTimes())).apply();
    }

    /**
     * The travel times from origin to the location in every mode; cancel the returned request to
     * stop it.
     */
    public CommuteRequest requestCommuteTime(CommuteTime commuteTime, Coordinate origin, CommuteCallback callback) {
        // The request is tracked before it starts, so a cancel right after this call returns still
        // reaches it.
        CommuteRequest request = new CommuteRequest(apiKey(), commuteTime, origin, callback);
        track(request);
        request.execute();
        return request;
    }

    /**
     * The travel time from origin to the location in the location's own mode.
     */
    public AsyncTask fetchCommuteTime(CommuteTime commuteTime, Coordinate origin, final CommuteCallback callback) {
        // Adapts the commutes-package callback to the commute-package callback the caller passed
        // in.
        WalkScoreTask task = new WalkScoreTask(apiKey(), origin, new com.aldevex.commutes.CommuteCallback() {
            @Override
            public void onTravelTimeCalculated(int travelTime, CommuteType type) {
                callback.onCommuteTime(travelTime, type);
            }

            @Override
            public void onCalculationFailed() {
                callback.onFailure();
            }
        });
        track(task);
        task.execute(commuteTime);
        return task;
    }

    public void cancelPendingCalculations() {
        // cancel(true) may interrupt work that is running; the list is then emptied, so the same
        // tasks are not cancelled twice.
        for (AsyncTask<?, ?, ?> task : pending) {
            task.cancel(true);
        }
        pending.clear();
    }

    private void track(AsyncTask<?, ?, ?> task) {
        for (Iterator<AsyncTask<?, ?, ?>> it = pending.iterator(); it.hasNext(); ) {
            // Only FINISHED tasks are dropped; a cancelled task that is still running stays in the
            // list until it finishes.
            if (it.next().getStatus() == AsyncTask.Status.FINISHED) it.remove();
        }
        pending.add(task);
    }

    private static String apiKey() {
        return AppConfig.getInstance().getString("mraWalkScoreApiKey");
    }
}
