/*
 * Receives the outcome of a polygon download for a map search item and drives the search criteria
 * fragment. On success the geo data, regions and item title are written into the criteria, the
 * search button stops loading and a search is triggered. On error or cancel only the button is
 * reset, with a toast for errors.
 */
package com.aldevex.fragments

import android.widget.Toast
import com.aldevex.FilterCriteria
import com.aldevex.apis.MraSearchItem
import com.aldevex.search.CoordinateRegionPolygon
import com.aldevex.tasks.geojson.SearchDownloadCallback
import timber.log.Timber

class PolygonCallback internal constructor(
    private val criteria: FilterCriteria,
    private val fragment: SearchCriteriaFragment,
    private val item: MraSearchItem
) : SearchDownloadCallback {

    override fun onPolygonsLoaded(geoJsonData: String, regions: List<CoordinateRegionPolygon>?) {
        // With null regions nothing is changed and no search is triggered.
        if (regions != null) {
            criteria.geoJsonData = geoJsonData
            criteria.setMapPolygonRegions(regions)
            criteria.searchTitle = item.searchTitle
            if (fragment.searchButton2 != null) {
                fragment.searchButton2?.setIsLoading(false)
            }
            fragment.triggerSearch()
        }
    }

    override fun onError(errorMessage: CharSequence) {
        // Any exception while showing the toast or resetting the button is logged rather than
        // thrown.
        try {
            Toast.makeText(fragment.activity, errorMessage, Toast.LENGTH_LONG).show()
            if (fragment.searchButton2 != null) {
                fragment.searchButton2?.setIsLoading(false)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onCancelled() {
        fragment.searchButton2?.setIsLoading(false)
    }
}
