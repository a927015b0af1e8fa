/*
 * Keeps the caller's saved searches on the server through the shared BaseHttpService instance.
 * list() fetches the list and parses it with SavedSearchListMapper. save and updateSearch both go
 * through post and differ only in the address: the list itself, or the list followed by "/" and
 * the search id. post sends the name, the criteria as JSON and the frequency as form values, then
 * turns the JSON answer into a SavedSearchStatus or throws AldeVexException. Nothing is kept
 * between calls.
 */
package com.aldevex.http;

import com.aldevex.FilterCriteria;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.SavedSearchListMapper;
import com.aldevex.models.NotificationFrequency;
import com.aldevex.models.SavedSearch;
import com.aldevex.util.SavedSearchUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves searches on the server, in the list at SavedSearchUtil.getSavedSearchListUrl().
 */
public class SavedSearchHttpApi {

    /**
     * The status and searchId read from one save answer; both are fixed once built.
     */
    public static class SavedSearchStatus {
        private final String status;
        private final String searchId;

        public SavedSearchStatus(String status, String searchId) {
            this.status = status;
            this.searchId = searchId;
        }

        public String getStatus() {
            return status;
        }

        public String getSearchId() {
            return searchId;
        }

        /**
         * Only the exact text "success" counts; a missing status arrives as "" from optString and
         * gives false.
         */
        public boolean isSuccessful() {
            return "success".equals(status);
        }
    }

    /**
     * The caller's saved searches, as the list answers them.
     */
    public List<SavedSearch> list() throws IOException {
        String answer = BaseHttpService.getInstance().get(SavedSearchUtil.getSavedSearchListUrl());
        // The mapper reads a stream, so the answer text is turned back into UTF-8 bytes before
        // parsing.
        return new SavedSearchListMapper().parse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8))).getItems();
    }

    public SavedSearchStatus save(String name, FilterCriteria criteria, NotificationFrequency frequency) throws IOException, AldeVexException {
        return post(SavedSearchUtil.getSavedSearchListUrl(), name, criteria, frequency);
    }

    public SavedSearchStatus updateSearch(String searchId, String name, FilterCriteria criteria, NotificationFrequency frequency) throws IOException, AldeVexException {
        // The id is added as a path segment: id 42 posts to the list address followed by "/42".
        return post(SavedSearchUtil.getSavedSearchListUrl() + "/" + searchId, name, criteria, frequency);
    }

    /**
     * The server answers {"status": "success", "searchId": ...}; a refusal carries its message and
     * is thrown with it.
     */
    private SavedSearchStatus post(String url, String name, FilterCriteria criteria, NotificationFrequency frequency) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        // criteria and frequency are used before any request, so a null one throws
        // NullPointerException and nothing is sent.
        params.put("criteria", criteria.toJson());
        params.put("frequency", frequency.toString());
        try {
            JSONObject answer = new JSONObject(BaseHttpService.getInstance().post(url, params));
            // Only a status of "error" throws; any other status, including none, is returned, so
            // callers check isSuccessful.
            if ("error".equals(answer.optString("status"))) {
                throw new AldeVexException(answer.optString("message"));
            }
            // searchId is null when the answer has none.
            return new SavedSearchStatus(answer.optString("status"), answer.optString("searchId", null));
        } catch (JSONException e) {
            // A body that is not JSON surfaces as AldeVexException with this fixed message.
            throw new AldeVexException("The server sent an answer that could not be read.");
        }
    }
}
