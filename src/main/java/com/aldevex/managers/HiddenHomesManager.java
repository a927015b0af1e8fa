/*
 * Holds one process-wide, lazily created list of HomeAnnotation. setHiddenHomes replaces the whole
 * list. getHiddenHomes returns a new copy on every call, so callers never share or change the
 * stored list.
 */
package com.aldevex.managers;

import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's hidden listings as last loaded from the search server.
 */
public class HiddenHomesManager {

    private static HiddenHomesManager instance;
    private final List<HomeAnnotation> listings = new ArrayList<>();

    public static synchronized HiddenHomesManager getInstance() {
        if (instance == null) {
            instance = new HiddenHomesManager();
        }
        return instance;
    }

    public void setHiddenHomes(List<HomeAnnotation> listings) {
        this.listings.clear();
        // The contents are copied rather than the list kept. A null argument throws after clear(),
        // which leaves the stored list empty.
        this.listings.addAll(listings);
    }

    public List<HomeAnnotation> getHiddenHomes() {
        return new ArrayList<>(listings);
    }
}
