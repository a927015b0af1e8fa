/*
 * Runs one search as an AsyncTask. doInBackground posts the criteria, parses the answer and lets
 * the callback filter the results, all off the main thread; onPostExecute or onCancelled then
 * reports on the main thread. The criteria, total and error are kept in fields because they pass
 * from the background step to the main-thread callbacks. An AsyncTask runs only once, so each
 * search needs a new instance.
 */
package com.aldevex.http;

import android.os.AsyncTask;

import com.aldevex.FilterCriteria;
import com.aldevex.adapters.HomeAnnotationAdapter;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.SearchCallback;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the property search server (mraPropertySearchUrl) for the listings that meet a
 * FilterCriteria, and reports to its callback.
 */
public class PropertySearchWebService extends AsyncTask<FilterCriteria, Void, List<HomeAnnotation>> {

    private SearchCallback callback;
    private FilterCriteria criteria;
    private int totalCount;
    /**
     * Set only when doInBackground fails, in which case onPostExecute reports the error instead of
     * the results.
     */
    private Exception error;

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected List<HomeAnnotation> doInBackground(FilterCriteria... params) {
        criteria = params[0];
        try {
            List<HomeAnnotation> results = search(criteria);
            // Runs on the background thread, with the total that parse stored while search ran.
            return callback != null ? callback.filterResults(criteria, results, totalCount) : results;
        } catch (Exception e) {
            // Any failure, whether network, parse or server refusal, is kept and null is returned
            // so that the main thread reports it.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<HomeAnnotation> results) {
        if (callback == null)
            return;

        if (error != null)
            callback.onSearchError(criteria, error);
        else
            callback.onSearchComplete(criteria, results, totalCount);
    }

    @Override
    protected void onCancelled(List<HomeAnnotation> results) {
        if (callback != null)
            callback.onSearchCancelled(criteria);
    }

    /**
     * Posts the criteria, as FilterCriteria's JSON, and reads the listings of the answer. The
     * total of matching listings, which can be more than the answer holds, is kept for the
     * callback.
     */
    public List<HomeAnnotation> search(FilterCriteria criteria) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("criteria", criteria.toJson());
        String answer = BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraPropertySearchUrl"), params);
        return parse(answer);
    }

    /**
     * The answer is {"total": n, "listings": [...]}; a refused search is {"status": "error",
     * "message": ...} and throws with the server's message.
     */
    private List<HomeAnnotation> parse(String answer) throws IOException, AldeVexException {
        HomeAnnotationAdapter adapter = new HomeAnnotationAdapter();
        List<HomeAnnotation> results = new ArrayList<>();
        String errorMessage = null;

        JsonReader reader = new JsonReader(new StringReader(answer));
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "total":
                    // Keys may come in any order; the total goes to the field, not the return
                    // value, and reaches the caller through the callback.
                    totalCount = reader.nextInt();
                    break;
                case "listings":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        results.add(adapter.read(reader));
                    }
                    reader.endArray();
                    break;
                case "message":
                    // A message key alone marks a refusal; status is not read and falls to
                    // skipValue, and an answer with both listings and a message still throws.
                    errorMessage = reader.nextString();
                    break;
                default:
                    // Unknown keys are skipped, so fields added on the server do not break
                    // parsing.
                    reader.skipValue();
            }
        }
        reader.endObject();

        if (errorMessage != null)
            throw new AldeVexException(errorMessage);

        return results;
    }
}
