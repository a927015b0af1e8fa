/*
 * Keeps one process-wide, lazily created list of HomeAnnotation. setFavorites replaces the whole
 * list. getFavorites hands out a new copy each time, so no caller can change the stored list or
 * see a later replacement through an earlier copy.
 */
package com.aldevex.managers;

import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favorites listings as last loaded from the search server.
 */
public class FavoritesManager {

    private static FavoritesManager instance;
    private final List<HomeAnnotation> listings = new ArrayList<>();

    public static synchronized FavoritesManager getInstance() {
        if (instance == null) {
            instance = new FavoritesManager();
        }
        return instance;
    }

    public void setFavorites(List<HomeAnnotation> listings) {
        this.listings.clear();
        // The contents are copied, so later changes to the caller's list don't reach this one. A
        // null argument throws here, after the old list has already been cleared.
        this.listings.addAll(listings);
    }

    public List<HomeAnnotation> getFavorites() {
        return new ArrayList<>(listings);
    }
}
