/*
 * Shows property listings and search areas on a Google MapView that the fragment creates itself
 * and drives through its lifecycle. The map arrives asynchronously in onMapReady. Until then,
 * calls that need the map do nothing or return false. Camera moves are parked in pendingRegion and
 * applied when the map arrives. The host activity makes the markers by calling back into
 * addMarkerInternal, which wraps each one in a MapMarker kept in markers and links it both ways
 * with its Google Marker through tag and mapObject. Each time the camera settles, the visible
 * region and its diagonal length go back to the host through notifyRegionChanged.
 */
package com.aldevex.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.location.Location
import android.view.View
import com.aldevex.activities.MapActivity
import com.aldevex.config.AppConfig
import com.aldevex.maps.MapMarker
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.CoordinateRegionMinMax
import com.aldevex.search.CoordinateRegionPolygon
import com.aldevex.search.HomeAnnotation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

/**
 * The main screen's map, on Google Maps: the host's listings as markers (the host draws them, see
 * MapActivity.addMarkers), the search areas as polygons, and the camera's region reported to the
 * host whenever the map comes to rest.
 */
class PropertyMapFragment : MraMapFragment(), OnMapReadyCallback {

    /**
     * Created in createOverlayView and set to null in onDestroyView, so it lives only as long as
     * the fragment's view.
     */
    private var googleMapView: MapView? = null
    private var googleMap: GoogleMap? = null
    /**
     * Every marker added through addMarkerInternal, in the order added; findMarker, removeMarkers
     * and removeAllMarkerViews all work from this list rather than from the map.
     */
    private val markers = ArrayList<MapMarker<*>>()
    /**
     * Polygons drawn on the map, kept so clearPolygonOverlays can remove them one by one.
     */
    private val polygonOverlays = ArrayList<Polygon>()
    private var listings: List<HomeAnnotation> = ArrayList()
    /**
     * The marker currently drawn in its selected state; refreshMarkers uses its data to select the
     * matching new marker after a redraw.
     */
    private var shownMarker: MapMarker<*>? = null

    /**
     * The region to show once the map is ready; afterwards the region last shown.
     */
    private var pendingRegion: CoordinateRegion? = null

    fun isMapReady(): Boolean = googleMap != null

    /**
     * The map as the stand-in keeps it (its markers, polygons and camera); null until ready.
     */
    fun getGoogleMap(): GoogleMap? = googleMap

    fun getMarkers(): List<MapMarker<*>> = markers

    override fun createOverlayView(): View? {
        val mapView = MapView(requireContext())
        // MapView needs its host's lifecycle calls forwarded to it: onCreate first, here with no
        // saved state, then onResume, onPause and onDestroy below.
        mapView.onCreate(null)
        mapView.getMapAsync(this)
        googleMapView = mapView
        return mapView
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // Each time the camera settles, the region is both reported and kept in pendingRegion, so
        // a view rebuilt after onDestroyView opens again on the last region shown.
        map.setOnCameraIdleListener {
            val region = getVisibleRegion()
            pendingRegion = region
            notifyRegionChanged(region, diameterOf(region))
        }
        map.setOnMarkerClickListener { marker ->
            (marker.tag as? MapMarker<*>)?.let { notifyMarkerSelected(it) }
            // Returning true consumes the click, so the map's own handling of the tap does not
            // run.
            true
        }
        // Markers and polygons asked for before the map existed are drawn now.
        refreshMarkers()
        redrawPolygons()
        // With no parked region, the configured default region is used; with neither, the camera
        // stays where the map starts it.
        val region = pendingRegion ?: AppConfig.getInstance().getRegion("mraMarketDefaultRegion")
        if (region != null) {
            // Applied without animation, so the map opens directly on the region.
            animateToRegion(region.centerLatitude, region.centerLongitude, region.latitudeSpan, region.longitudeSpan, false, false)
        }
    }

    override fun onResume() {
        super.onResume()
        googleMapView?.onResume()
    }

    override fun onPause() {
        // Pause and destroy are forwarded before the superclass call, resume after it.
        googleMapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        googleMapView?.onDestroy()
        googleMapView = null
        googleMap = null
        // Cleared with the map, since these markers and polygons belonged to the destroyed
        // MapView; pendingRegion is kept for the next view.
        markers.clear()
        polygonOverlays.clear()
        super.onDestroyView()
    }

    /**
     * The distance in meters across the region's diagonal.
     */
    private fun diameterOf(region: CoordinateRegion): Float {
        // Location.distanceBetween writes the distance in meters into the array's first element.
        val result = FloatArray(1)
        // Measured corner to corner, southwest to northeast: a region 0.1 degrees each way near
        // the equator gives about 15.7 km.
        Location.distanceBetween(region.minLatitude, region.minLongitude, region.maxLatitude, region.maxLongitude, result)
        return result[0]
    }

    // ---- listings

    /**
     * The listings (and clusters) to show; null shows none.
     */
    fun setListings(listings: List<HomeAnnotation>?) {
        // Null becomes an empty list, so listings is never null.
        this.listings = listings ?: ArrayList()
        refreshMarkers()
    }

    fun getListings(): List<HomeAnnotation> = listings

    /**
     * Draws the listings' markers again, as the host makes them.
     */
    fun refreshMarkers() {
        // Read before clearMarkerCache, while the old selection still exists.
        val selectedData = shownMarker?.data
        clearMarkerCache()
        // Before the map is ready nothing is drawn; onMapReady calls this again.
        if (googleMap == null) {
            return
        }
        (activity as? MapActivity)?.addMarkers(listings)
        if (selectedData != null) {
            // findMarker matches by equals on data, so the new marker for the same listing becomes
            // selected again.
            findMarker(selectedData)?.let { setSelectedMarker(it) }
        }
    }

    fun clearSearchResults() {
        // Drops the listings, so later refreshes draw no markers until setListings is called
        // again.
        listings = ArrayList()
        hideMarkerInfoWindows(false)
        clearMarkerCache()
    }

    fun clearSelection() {
        hideMarkerInfoWindows(false)
    }

    // ---- MraMapFragment

    override fun getMapMode(): Int = googleMap?.mapType ?: GoogleMap.MAP_TYPE_NORMAL

    override fun getVisibleRegion(): CoordinateRegion {
        // Null whenever the map or its projection is not there yet.
        val bounds = googleMap?.projection?.visibleRegion?.latLngBounds
        return if (bounds != null)
            CoordinateRegionMinMax(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude)
        else
            pendingRegion ?: CoordinateRegionMinMax(0.0, 0.0, 0.0, 0.0)
    }

    /**
     * Linear search by equals; with duplicate data, the marker added first wins.
     */
    override fun findMarker(`object`: Any): MapMarker<*>? = markers.firstOrNull { it.data == `object` }

    override fun scrollMapTo(x: Int, y: Int, animated: Boolean) {
        // Offsets are screen pixels; nothing happens while the map is not ready.
        val update = CameraUpdateFactory.scrollBy(x.toFloat(), y.toFloat())
        if (animated) googleMap?.animateCamera(update) else googleMap?.moveCamera(update)
    }

    override fun animateToRegion(centerLat: Double, centerLong: Double, latSpan: Double, longSpan: Double, animate: Boolean, animateBounce: Boolean) {
        // The center and spans become corners: center 34.0, -118.0 with spans 0.2 and 0.4 gives
        // 33.9, -118.2 to 34.1, -117.8.
        val region = CoordinateRegionMinMax(centerLat - latSpan / 2, centerLong - longSpan / 2, centerLat + latSpan / 2, centerLong + longSpan / 2)
        val map = googleMap
        if (map == null) {
            // Parked for onMapReady, which applies it without animation.
            pendingRegion = region
            return
        }
        // Before layout the view's size is 0, so the screen size is used instead and the bounds
        // fit still has a size to work with.
        val width = googleMapView?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        val height = googleMapView?.height?.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
        val update = CameraUpdateFactory.newLatLngBounds(LatLngBounds(LatLng(region.minLatitude, region.minLongitude),
                                                                      LatLng(region.maxLatitude, region.maxLongitude)), width, height, 0)
        if (animate) map.animateCamera(update) else map.moveCamera(update)
    }

    override fun setMapTitle(placeName: String) {
        activity?.title = placeName
    }

    override fun refreshMapView() {
        refreshMarkers()
        redrawPolygons()
    }

    override fun clearMarkerOverlays() {
        removeAllMarkerViews()
    }

    override fun clearPolygonOverlays() {
        polygonOverlays.forEach { it.remove() }
        polygonOverlays.clear()
    }

    override fun setSatelliteMode(satellite: Boolean) {
        // Hybrid is satellite imagery with roads and labels drawn over it.
        googleMap?.mapType = if (satellite) GoogleMap.MAP_TYPE_HYBRID else GoogleMap.MAP_TYPE_NORMAL
    }

    override fun removeMarkers(removeObjects: List<HomeAnnotation>) {
        // Matches by equals on each marker's data; the Google markers come off the map before
        // their wrappers leave the list.
        val removed = markers.filter { removeObjects.contains(it.data) }
        removed.forEach { (it.mapObject as? Marker)?.remove() }
        markers.removeAll(removed)
    }

    override fun removeAllMarkerViews() {
        markers.forEach { (it.mapObject as? Marker)?.remove() }
        markers.clear()
        shownMarker = null
    }

    override fun addMarkerInternal(lat: Double, lng: Double, data: Any, icon: Drawable, hot: Boolean): Boolean {
        // False tells the caller nothing was added because the map is not ready.
        val map = googleMap ?: return false
        val mapMarker = MapMarker(data, lat, lng, icon, hot)
        // The icon is rendered to a bitmap here; hot markers get z-index 1 so they draw above the
        // others at 0.
        val marker = map.addMarker(MarkerOptions()
                                       .position(LatLng(lat, lng))
                                       .icon(BitmapDescriptorFactory.fromBitmap(bitmapOf(icon)))
                                       .zIndex(if (hot) 1f else 0f))
        // The tag lets a clicked Marker lead back to its MapMarker in the click listener;
        // mapObject leads forward for removal and icon changes.
        marker.tag = mapMarker
        mapMarker.mapObject = marker
        markers.add(mapMarker)
        return true
    }

    private fun bitmapOf(drawable: Drawable): Bitmap {
        // Drawables with no intrinsic size report -1, and a bitmap needs at least 1 pixel each
        // way, so such a drawable renders as 1 by 1.
        val width = Math.max(1, drawable.intrinsicWidth)
        val height = Math.max(1, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    override fun drawPolygons(polygons: List<CoordinateRegionPolygon>, radius: Float, strokeColor: Int, fillColor: Int, tag: String) {
        polygons.forEach { polygon ->
            drawPolygon(polygon, radius, strokeColor, fillColor)
            // drawPolygon appends to polygonOverlays, so when the map is ready the last entry is
            // the one just drawn, and it receives the tag.
            polygonOverlays.lastOrNull()?.tag = tag
        }
    }

    override fun drawPolygon(polygon: CoordinateRegionPolygon, radius: Float, strokeColor: Int, fillColor: Int) {
        val map = googleMap ?: return
        // radius sets the outline's stroke width in pixels.
        val options = PolygonOptions().addAll(polygon.toLatLngList()).strokeColor(strokeColor).fillColor(fillColor).strokeWidth(radius)
        // Each pocket ring becomes a hole cut out of the fill.
        polygon.getPocketPoints()?.forEach { ring -> options.addHole(ring.map { LatLng(it.latitude, it.longitude) }) }
        polygonOverlays.add(map.addPolygon(options))
    }

    override fun setTouchEnabled(enabled: Boolean) {
        googleMap?.uiSettings?.setAllGesturesEnabled(enabled)
    }

    /**
     * Shows the marker in its selected state and the one selected before in its plain state.
     */
    override fun setSelectedMarker(marker: MapMarker<*>?) {
        // An empty state array returns the previous marker's drawable to its plain look.
        shownMarker?.let { showState(it, intArrayOf()) }
        shownMarker = marker
        marker?.let { showState(it, intArrayOf(android.R.attr.state_selected)) }
    }

    private fun showState(marker: MapMarker<*>, state: IntArray) {
        // Setting the state lets a state-aware drawable pick its current image. That image is then
        // rendered into a new bitmap, because a map marker shows a fixed bitmap rather than the
        // drawable itself.
        marker.icon.state = state
        (marker.mapObject as? Marker)?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmapOf(marker.icon.current)))
    }

    /**
     * Before createOverlayView, or after onDestroyView, the fragment's container is returned.
     */
    override fun getMapContentView(): View = googleMapView ?: mFragmentContainer

    override fun setMapInteractive(interactive: Boolean) {
        setTouchEnabled(interactive)
    }

    /**
     * The icon's frame on the screen: its bottom centre sits on the marker's position.
     */
    override fun getMarkerBounds(marker: MapMarker<*>): Rect {
        // Without a map the point is 0,0. A marker at screen 200,300 with a 40 by 60 icon gives
        // left 180, top 240, right 220, bottom 300.
        val point = googleMap?.projection?.toScreenLocation(LatLng(marker.latitude, marker.longitude)) ?: Point()
        val width = marker.icon.intrinsicWidth
        val height = marker.icon.intrinsicHeight
        return Rect(point.x - width / 2, point.y - height, point.x + width / 2, point.y)
    }

    /**
     * Null until the map is ready; after that, the projection turns screen pixels into latitude
     * and longitude.
     */
    override fun pointToCoordinate(point: Point): Coordinate? =
        googleMap?.projection?.fromScreenLocation(point)?.let { Coordinate(it.latitude, it.longitude) }
}
