/*
 * Sends a lead request in the background. doInBackground copies the form values, adds the listing
 * fields and posts them to the address in the AppConfig setting "mraRequestInfoUrl". It returns
 * null on success or the Exception describing the failure. onPostExecute then runs on the main
 * thread and passes the result to the listener.
 */
package com.aldevex.listingdetails.requests;

import android.os.AsyncTask;

import com.aldevex.config.AppConfig;
import com.aldevex.http.BaseHttpService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request for more information about a listing, or for a showing, with the form's values
 * to the lead server (mraRequestInfoUrl), which answers {"status": "success"} or
 * {"status": "error", "message": ...}.
 */
public class RequestSubmitTask extends AsyncTask<Void, Void, Exception> {

    public interface RequestSubmitListener {
        void onError(Exception error);

        void onSuccess();
    }

    private final int listingId;
    private final String listingKey;
    private final boolean showingRequest;
    private final Map<String, String> formData;
    private final RequestSubmitListener listener;

    public RequestSubmitTask(int listingId, String listingKey, boolean showingRequest, Map<String, String> formData, RequestSubmitListener listener) {
        this.listingId = listingId;
        this.listingKey = listingKey;
        this.showingRequest = showingRequest;
        this.formData = formData;
        this.listener = listener;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        // The copy leaves the caller's map unchanged; the listing keys are put afterwards, so they
        // replace any form field with the same name.
        Map<String, String> params = new HashMap<>(formData);
        params.put("listing_id", String.valueOf(listingId));
        // A null key is sent as an empty string rather than left out.
        params.put("listing_key", listingKey != null ? listingKey : "");
        params.put("request_type", showingRequest ? "showing" : "info");
        try {
            JSONObject answer = new JSONObject(BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraRequestInfoUrl"), params));
            // Any status other than "success" fails, including an answer with no status; with no
            // "message", the fixed fallback text is used.
            if (!"success".equals(answer.optString("status"))) {
                return new Exception(answer.optString("message", "The request could not be sent."));
            }
            return null;
        } catch (Exception e) {
            // Any failure, such as a network error or a body that is not JSON, is returned instead
            // of thrown so it reaches onError.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        // listener is used without a check, so it must be non-null.
        if (error == null) {
            listener.onSuccess();
        } else {
            listener.onError(error);
        }
    }
}
