/*
 * Starts property searches on a PropertySearchWebService and routes the results to one
 * SearchCallback. search replaces the running task, wraps the callback in a forwarder, reports the
 * start and then executes. The forwarder sorts a finished search into no results, too many results
 * or completion. The callback field is read each time a result arrives, so setCallback can change
 * or clear the listener while a search runs.
 */
package com.aldevex.search;

import com.aldevex.FilterCriteria;
import com.aldevex.config.AppConfig;
import com.aldevex.http.PropertySearchWebService;

import java.util.List;

/**
 * Runs the app's property searches one at a time and tells the callback set at the time the
 * results arrive.
 */
public class HomeSearchManager {

    /**
     * May be null. Results are then dropped, and filterResults passes the list through unchanged.
     */
    private SearchCallback callback;
    private PropertySearchWebService searchTask;

    /**
     * How many listings a map search asks for (mraMapSearchResultsCount).
     */
    public static int defaultMapSearchResultsCount() {
        return AppConfig.getInstance().getInt("mraMapSearchResultsCount");
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts a search, cancelling the one still running. No listings are reported as
     * onNoResults; more matches than the criteria's cap (when it sets one) as onTooManyResults.
     */
    public void search(FilterCriteria criteria) {
        // Only the newest task is kept in searchTask, so the previous one is cancelled before its
        // reference is overwritten.
        if (searchTask != null)
            searchTask.cancel(true);

        searchTask = new PropertySearchWebService();
        searchTask.setCallback(new SearchCallback() {
            @Override
            public List<HomeAnnotation> filterResults(FilterCriteria filterCriteria, List<HomeAnnotation> propertyList, int totalListings) {
                // Copied to a local so that a setCallback between the null check and the call
                // can't swap in null.
                SearchCallback current = callback;
                return current != null ? current.filterResults(filterCriteria, propertyList, totalListings) : propertyList;
            }

            @Override
            public void onSearchComplete(FilterCriteria filterCriteria, List<HomeAnnotation> propertyList, int totalListings) {
                SearchCallback current = callback;
                if (current == null)
                    return;

                // Empty results take priority over the cap. Example: with cap 500, totalListings
                // 620 and a non-empty list, the result is onTooManyResults. With a cap of 0 or
                // less there is no cap and the list is delivered.
                int cap = filterCriteria.getMaxSearchResultsCap();
                if (propertyList.isEmpty())
                    current.onNoResults(filterCriteria);
                else if (cap > 0 && totalListings > cap)
                    current.onTooManyResults(filterCriteria);
                else
                    current.onSearchComplete(filterCriteria, propertyList, totalListings);
            }

            @Override
            public void onSearchCancelled(FilterCriteria filterCriteria) {
                if (callback != null)
                    callback.onSearchCancelled(filterCriteria);
            }

            @Override
            public void onSearchError(FilterCriteria filterCriteria, Exception e) {
                if (callback != null)
                    callback.onSearchError(filterCriteria, e);
            }
        });

        if (callback != null)
            callback.onSearchStarted(criteria);

        searchTask.execute(criteria);
    }
}
