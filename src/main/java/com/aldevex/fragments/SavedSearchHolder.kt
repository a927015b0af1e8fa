/*
 * Wraps one optional SavedSearch so it can be passed as a single object.
 */
package com.aldevex.fragments

import com.aldevex.models.SavedSearch

class SavedSearchHolder(savedSearch: SavedSearch?) {
    val savedSearch: SavedSearch? = savedSearch
}
