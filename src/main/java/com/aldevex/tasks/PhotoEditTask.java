/*
 * Saves a listing photo by posting form values to an action URL and reporting the outcome to a
 * Callback on the main thread. The two factories choose the request code, which comes back through
 * onSaveSuccess so the caller can tell an add from an edit. onPreExecute shows progress,
 * doInBackground returns any failure as a value instead of throwing, and onPostExecute hides
 * progress before it reports success or the error. toBundle and restore keep the request across a
 * recreated screen so it can be run again.
 */
package com.aldevex.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.aldevex.StringResources2;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a photo to a listing on the MLS, or changes a photo's title and description: posts the
 * values to the action's address, which answers {"status": "success"} or {"status": "error",
 * "message": ...}. The callback shows the progress and hears the outcome.
 */
public class PhotoEditTask extends AsyncTask<Void, Void, Exception> {

    public static final int REQUEST_ADD = 1;
    public static final int REQUEST_EDIT = 2;

    public interface Callback {
        void showProgress(int titleResId, int messageResId);

        void hideProgress();

        void onError(Exception exception);

        void onSaveSuccess(int requestCode, int resultCode);

        /**
         * The user gave up the edit.
         */
        void onCancel();

        void cancel();

        /**
         * Saves again with the values now in the form.
         */
        void triggerSave();
    }

    private final int requestCode;
    private final String actionUrl;
    private final HashMap<String, String> params;
    private final Callback callback;

    private PhotoEditTask(int requestCode, String actionUrl, Map<String, String> params, Callback callback) {
        this.requestCode = requestCode;
        this.actionUrl = actionUrl;
        // The values are copied into a HashMap, so later changes to the caller's map don't reach
        // the request, and toBundle can store the copy as a Serializable.
        this.params = new HashMap<>(params);
        this.callback = callback;
    }

    /**
     * Adds the photo at photoUrl (a file or an address) with the values.
     */
    public static PhotoEditTask createAddTask(String addAction, String photoUrl, Map<String, String> values, Callback callback) {
        Map<String, String> params = new HashMap<>(values);
        // Put after the values, so a "url" key in values is replaced by photoUrl.
        params.put("url", photoUrl);
        return new PhotoEditTask(REQUEST_ADD, addAction, params, callback);
    }

    public static PhotoEditTask createEditTask(String editAction, Map<String, String> values, Callback callback) {
        return new PhotoEditTask(REQUEST_EDIT, editAction, values, callback);
    }

    /**
     * The task kept with toBundle, to run again after the screen was made anew; null when the
     * bundle holds none.
     */
    @SuppressWarnings("unchecked")
    public static PhotoEditTask restore(Bundle bundle, Callback callback) {
        String actionUrl = bundle.getString("actionUrl");
        HashMap<String, String> params = (HashMap<String, String>) bundle.getSerializable("params");
        // Both stored values must be present; requestCode is then read back just as toBundle wrote
        // it.
        return actionUrl != null && params != null ? new PhotoEditTask(bundle.getInt("requestCode"), actionUrl, params, callback) : null;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putString("actionUrl", actionUrl);
        bundle.putSerializable("params", params);
        return bundle;
    }

    @Override
    protected void onPreExecute() {
        callback.showProgress(StringResources2.photo_details, StringResources2.updating);
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            JSONObject answer = new JSONObject(BaseHttpService.getInstance().post(actionUrl, params));
            // Only an exact "success" status counts. Any other status, or none, becomes an
            // AldeVexException carrying the server message or the default text.
            return "success".equals(answer.optString("status")) ? null
                    : new AldeVexException(answer.optString("message", "The photo could not be saved."));
        } catch (Exception e) {
            // Network and JSON failures are returned rather than thrown, so onPostExecute can pass
            // them to onError.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        callback.hideProgress();
        if (error == null) {
            callback.onSaveSuccess(requestCode, android.app.Activity.RESULT_OK);
        } else {
            callback.onError(error);
        }
    }
}
