/*
 * Pairs a search id with a changed flag, so a listener can skip work when the chosen search is
 * already the one in use.
 */
package com.aldevex.events;

/**
 * The search context (the data set searched, by its id such as "search0") was chosen again;
 * changed tells whether it differs from the one in use.
 */
public class SearchChangedEvent {

    private final String searchId;
    private final boolean changed;

    public SearchChangedEvent(String searchId, boolean changed) {
        this.searchId = searchId;
        this.changed = changed;
    }

    public String getSearchId() {
        return searchId;
    }

    public boolean isChanged() {
        return changed;
    }
}
