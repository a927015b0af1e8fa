/*
 * Sends form posts and gets to the agent app server through BaseHttpService, with addresses from
 * AppConfig or BaseApplication's base address, and reads the JSON answers. One shared instance is
 * made on first use; reset drops it so the next getInstance makes a fresh one. Some calls turn
 * failures into a null result and a log entry, others throw them to the caller.
 */
package com.aldevex.apis.agent;

import android.content.SharedPreferences;
import android.location.Location;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;

import com.aldevex.apis.MraSearchItem;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ResponseParser2;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.Agent;
import com.aldevex.models.AgentSubscription;
import com.aldevex.models.ResponseStatus;

import com.aldevex.util.SavedSearchUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The agent app server's API.
 */
public class AgentApiClient {

    private static AgentApiClient instance;

    public static synchronized AgentApiClient getInstance() {
        if (instance == null) {
            instance = new AgentApiClient();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Suggestions (areas, listings) for what the user typed, nearest first when a location is
     * given (mraSearchSuggestionsUrl). Null when the server could not be asked or answered
     * something else.
     */
    public List<MraSearchItem> searchSuggestions(String query, Location location) {
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        // Without a location only the query is sent; coordinates go as decimal text, for example
        // 40.5 is sent as "40.5".
        if (location != null) {
            params.put("latitude", String.valueOf(location.getLatitude()));
            params.put("longitude", String.valueOf(location.getLongitude()));
        }
        try {
            String answer = BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraSearchSuggestionsUrl"), params);
            // Expects {"suggestions": [...]}; the array is written back to text so Gson can map
            // each entry to an MraSearchItem.
            return MraSearchItem.fromJsonList(new JSONObject(answer).getJSONArray("suggestions").toString());
        } catch (IOException | JSONException e) {
            Timber.e(e, "Error getting search suggestions for %s", query);
            return null;
        }
    }

    /**
     * Starts the trial of the agent account with this username (mraStartTrialUrl); the trial's
     * notices go to email. Only an account that never had a trial or a subscription gets one; the
     * server's refusal is thrown with its message.
     */
    public void startTrial(String username, String email) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("email", email);
        // extractBody throws on a refused answer, so the trial email is stored only after the
        // server accepted the trial.
        ResponseParser2.extractBody(BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraStartTrialUrl"), params));
        AgentSubscription.setTrialEmail(email);
    }

    /**
     * Asks the server to email a password reset to the account with this address
     * (mraForgotPasswordUrl). Null when the server could not be asked or answered something else.
     */
    public ResponseStatus resetPassword(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        try {
            String answer = BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraForgotPasswordUrl"), params);
            // An AldeVexException while reading the body is logged and gives null, the same as a
            // network failure.
            return new ResponseStatusMapper().parseResponseStatus(ResponseParser2.extractBody(answer));
        } catch (IOException | AldeVexException e) {
            Timber.e(e, "Error requesting a password reset for %s", email);
            return null;
        }
    }

    /**
     * Makes the agent the branded agent of the signed-in account (a null agent removes it) and
     * returns the brand the server now puts the account under. An error answer has no body and is
     * thrown as JSONException.
     */
    public String updateAccount(Agent agent) throws JSONException, IOException {
        SharedPreferences prefs = BaseApplication.getAppPreferences();
        Map<String, String> params = new HashMap<>();
        // Sends the account credentials stored in app preferences; a missing one is sent as an
        // empty string.
        params.put("email_address", prefs.getString("username", ""));
        params.put("password", prefs.getString("password", ""));
        if (agent != null) {
            params.put("agent_id", agent.getAgentId());
        }
        // The address ends in the customer short code from AppConfig, joined to the app's base
        // address.
        String url = BaseApplication.getBaseUrl() + "/account/update/" + AppConfig.getInstance().getString("mraCustomerShortCode");
        // Expects {"body": {"brand": ...}}; a missing body or brand throws JSONException.
        return new JSONObject(BaseHttpService.getInstance().post(url, params)).getJSONObject("body").getString("brand");
    }

    /**
     * The criteria of the caller's saved search with this id, read from the saved search list.
     */
    public FilterCriteria getSavedSearchCriteria(String savedSearchId) throws IOException, JSONException {
        // The list answer is an object whose "saved_search_ids" array holds {id, criteria}
        // objects; a missing array throws JSONException.
        JSONArray saved = new JSONObject(BaseHttpService.getInstance().get(SavedSearchUtil.getSavedSearchListUrl()))
                .getJSONArray("saved_search_ids");
        for (int i = 0; i < saved.length(); i++) {
            JSONObject search = saved.getJSONObject(i);
            // The first entry with a matching id wins; an entry without an id compares as an empty
            // string.
            if (savedSearchId.equals(search.optString("id"))) {
                return FilterCriteria.fromJson(search.getJSONObject("criteria").toString());
            }
        }
        // An id not in the list is reported as an IOException, like a failed request.
        throw new IOException("No saved search " + savedSearchId);
    }
}
