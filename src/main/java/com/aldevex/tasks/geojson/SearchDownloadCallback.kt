/*
 * Hears the end of a search area download: the parsed polygons, a failure message, or
 * cancellation, with exactly one of them called per run.
 */
package com.aldevex.tasks.geojson

import com.aldevex.search.CoordinateRegionPolygon

/**
 * Told how a search area's GeoJSON download ended (BoundedSearchTask).
 */
interface SearchDownloadCallback {
    /**
     * The GeoJSON as downloaded and its polygons; regions is null when it held none.
     */
    fun onPolygonsLoaded(geoJsonData: String, regions: List<CoordinateRegionPolygon>?)

    fun onError(errorMessage: CharSequence)

    fun onCancelled()
}
