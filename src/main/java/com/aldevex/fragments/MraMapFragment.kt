/*
 * Provides the shared base for a map screen that shows listing markers, drawn polygons and a
 * marker info balloon, while subclasses supply the actual map engine through the abstract methods.
 * Markers go from addAnnotationMarker through createMarkerDrawable into two caches, then through
 * addMarker, which grows the bounding region used by zoomToMinMax, and finally into
 * addMarkerInternal. Touches, tool buttons and the balloon report to a MapListener taken from the
 * host activity, or post MapEvent objects on NotificationEventBus. onCreate must run before
 * onCreateView, which must run before any method that touches mFragmentContainer, the tool buttons
 * or the balloon.
 */
package com.aldevex.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.aldevex.BaseApplication
import com.aldevex.ColorResources
import com.aldevex.DimenRes
import com.aldevex.IdResources
import com.aldevex.LayoutResources
import com.aldevex.StringResources2
import com.aldevex.analytics.HsAnalytics
import com.aldevex.apis.MraSearchItem
import com.aldevex.commutes.CommuteManager
import com.aldevex.config.AppConfig
import com.aldevex.events.NotificationEventBus
import com.aldevex.maps.MapBalloonView
import com.aldevex.maps.MapMarker
import com.aldevex.maps.MapMarkerUtil
import com.aldevex.maps.PolygonDrawView
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.CoordinateRegionMinMax
import com.aldevex.search.CoordinateRegionPolygon
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeOptions
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import timber.log.Timber

/**
 * Subclasses bind a concrete map to this base, and it receives finished polygons from
 * PolygonDrawView as their drawn-points listener.
 */
abstract class MraMapFragment : BaseFragment(), PolygonDrawView.OnPolygonDrawnListener {

    /**
     * Called once per onCreateView, and a non-null result is stretched over the TouchableMapView
     * to fill it.
     */
    protected abstract fun createOverlayView(): View?

    abstract fun getMapMode(): Int

    /**
     * Returns the region the map currently shows, in whatever form the subclass's map reports it.
     */
    abstract fun getVisibleRegion(): CoordinateRegion

    /**
     * Looks up the marker that holds the given data object, or returns null when no marker holds
     * it.
     */
    abstract fun findMarker(`object`: Any): MapMarker<*>?

    abstract fun scrollMapTo(x: Int, y: Int, animated: Boolean)

    /**
     * Target of every moveTo* call in this class, and the spans passed in may be zero when the
     * defaults of moveToLocation are used.
     */
    protected abstract fun animateToRegion(centerLat: Double, centerLong: Double, latSpan: Double, longSpan: Double, animate: Boolean, animateBounce: Boolean)

    /**
     * Shows the given place name as the map's title, in whatever form the subclass uses.
     */
    abstract fun setMapTitle(placeName: String)

    /**
     * Asks the subclass to redraw or refresh its map view.
     */
    abstract fun refreshMapView()

    /**
     * Called by clearMarkerCache after both caches and the bounds have been reset.
     */
    protected abstract fun clearMarkerOverlays()

    /**
     * Called by clearPolygons after the stored polygon list has been emptied.
     */
    protected abstract fun clearPolygonOverlays()

    /**
     * Called by setSatelliteSelected with the new state, after the local flag and the button have
     * been updated.
     */
    protected abstract fun setSatelliteMode(satellite: Boolean)

    /**
     * Reached through removeAnnotations, which has already cleared the min/max bounds.
     */
    protected abstract fun removeMarkers(removeObjects: List<HomeAnnotation>)

    /**
     * Removes every marker view from the map, and clearAllMarkers calls it without touching the
     * caches or the bounds.
     */
    protected abstract fun removeAllMarkerViews()

    /**
     * Only addMarker calls this, after the point has widened minMaxRegion, and its hot argument
     * comes from the isHot flag of the caller.
     */
    protected abstract fun addMarkerInternal(lat: Double, lng: Double, data: Any, icon: Drawable, hot: Boolean): Boolean

    /**
     * Draws a group of polygons with one radius and one pair of colours under the given tag.
     */
    abstract fun drawPolygons(polygons: List<CoordinateRegionPolygon>, radius: Float, strokeColor: Int, fillColor: Int, tag: String)

    /**
     * Used by redrawPolygons with the stroke width from DimenRes and the alpha-adjusted colours
     * below.
     */
    abstract fun drawPolygon(polygon: CoordinateRegionPolygon, radius: Float, strokeColor: Int, fillColor: Int)

    /**
     * Turns touch handling on the map on or off.
     */
    abstract fun setTouchEnabled(enabled: Boolean)

    /**
     * Called with null from hideMarkerInfoWindows so that the subclass can drop its own highlight.
     */
    abstract fun setSelectedMarker(marker: MapMarker<*>?)

    /**
     * showBalloon reads its width and height as the visible map area when it places the balloon.
     */
    protected abstract fun getMapContentView(): View

    /**
     * Switches the map between interactive and non-interactive.
     */
    abstract fun setMapInteractive(interactive: Boolean)

    /**
     * Must return screen-pixel bounds in the same coordinate space as getMapContentView, because
     * showBalloon compares them with 0 and with that view's width and height.
     */
    protected abstract fun getMarkerBounds(marker: MapMarker<*>): Rect

    /**
     * Converts a screen point of the drawn polygon into a map coordinate
     */
    protected abstract fun pointToCoordinate(point: Point): Coordinate?

    private var blueRoman: Typeface? = null

    /**
     * Fallback span, read from config in onCreate with a default of 0.03, that zoomToMinMax uses
     * when the marker bounds have no extent.
     */
    private var defaultSpan: Double = 0.toDouble()
    /**
     * Holds the satellite state separately from the button, so that isSatelliteSelected and
     * onSaveInstanceState still work without a view.
     */
    private var satelliteSelected: Boolean = false

    /**
     * Set in onAttach from the host activity, and it stays null when the activity does not
     * implement MapListener.
     */
    private var mapListener: MapListener? = null

    /**
     * Assigned in onCreateView only when the inflated root is a ViewGroup, and methods such as
     * isMyLocationSelected throw if it is used before then.
     */
    lateinit var mFragmentContainer: ViewGroup
    /**
     * Layout inflated by onCreateView, set in onCreate.
     */
    private var layoutResId: Int = 0
    /**
     * AppConfig singleton taken in onCreate and read with !! afterwards, so it must not be used
     * before onCreate.
     */
    private var appConfig: AppConfig? = null
    /**
     * Passed on as userInteraction in notifyRegionChanged, so it is true after a finger-down on
     * the map and false after a programmatic move.
     */
    private var animateNextMove: Boolean = false
    /**
     * Flag that suppresses exactly one region-change notification, set by showBalloon when it
     * scrolls the map and cleared in notifyRegionChanged.
     */
    private var skipRegionUpdate: Boolean = false
    /**
     * Only written through setDrawToolEnabled and read through isDrawToolEnabled, and it is
     * separate from the selected state of the draw button.
     */
    private var drawToolEnabled: Boolean = false
    /**
     * Colour of the freehand stroke, built from the resource colour with alpha 200 of 255 (about
     * 78% opaque). It needs an attached activity because of the !!.
     */
    private val drawColor: Int
        get() {
            // The RGB parts come from the resource colour, and any alpha the resource has is
            // replaced below.
            val grayPolygonDrawColor = ContextCompat.getColor(activity!!, ColorResources.map_polygon_draw_color)
            val alpha = 200
            return Color.argb(alpha, Color.red(grayPolygonDrawColor), Color.green(grayPolygonDrawColor), Color.blue(grayPolygonDrawColor))
        }

    /**
     * Polygon fill uses the fill resource colour with alpha replaced by 50, so the map stays
     * visible beneath it.
     */
    private val fillColor: Int
        get() {
            val polygonFillColor = ContextCompat.getColor(activity!!, ColorResources.map_polygon_fill_color)
            val alpha = 50 // 20%
            return Color.argb(alpha, Color.red(polygonFillColor), Color.green(polygonFillColor), Color.blue(polygonFillColor))
        }

    /**
     * Polygon outline uses the stroke resource colour at alpha 200, the same opacity as the draw
     * colour.
     */
    private val strokeColor: Int
        get() {
            val polygonStrokeColor = ContextCompat.getColor(activity!!, ColorResources.map_polygon_stroke_color)
            val alpha = 200
            return Color.argb(alpha, Color.red(polygonStrokeColor), Color.green(polygonStrokeColor), Color.blue(polygonStrokeColor))
        }

    // The info popup window container
    private var balloonContainer: MapBalloonView? = null
    /**
     * The marker whose balloon is showing, set only at the end of showBalloon and cleared in
     * hideMarkerInfoWindows.
     */
    private var selectedMarker: MapMarker<*>? = null

    // The min and max lat/lng of all points on the map
    private var minMaxRegion: CoordinateRegionMinMax? = null

    /**
     * Polygons kept across view rebuilds because of retainInstance, so redrawPolygons and
     * zoomToPolygons can use them after the map is recreated.
     */
    private val polygons = ArrayList<CoordinateRegionPolygon>()

    /**
     * Wraps the subclass overlay. It is created per onCreateView and inserted at index 0 of
     * map_container so that it sits beneath the other children there.
     */
    private var mapView: TouchableMapView? = null
    /**
     * Set from the layout in onCreateView. Until then the draw-view methods do nothing.
     */
    private var polygonDrawView: PolygonDrawView? = null

    /**
     * Base marker bitmaps keyed by markerKey. Only clearMarkerCache empties it, and it has no size
     * limit, unlike markerDrawableCache.
     */
    private val dynamicMarkerBitmaps = SparseArray<Bitmap>()

    /**
     * Container id reported to BaseFragment.
     */
    override val mapFragmentContainerId: Int = IdResources.map_fragment_container

    /**
     * Reports the same id as mapFragmentContainerId.
     */
    override val tabletValue: Int = mapFragmentContainerId

    /**
     * Reports the StringResources2.map resource as this value.
     */
    override val badgeCount: Int = StringResources2.map

    /**
     * Always reports true.
     */
    override val isEnabledFlag: Boolean
        get() = true

    /**
     * Frame that sees every touch before its children do, so any finger-down on the map hides the
     * balloon and marks the next region change as user-driven.
     */
    inner class TouchableMapView(context: Context) : FrameLayout(context) {

            /**
             * Only ACTION_DOWN gets extra handling, and the event then goes on to the children
             * unchanged in every case.
             */
            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Dismiss any balloons showing
                    hideMarkerInfoWindows()
                    // Must be set before the gesture moves the map, so that the coming region
                    // change reaches the listener with userInteraction set to true.
                    setAnimateNextMove(true)

                    val listener = mapListener
                    // The host learns of the touch here as well, and hideMarkerInfoWindows above
                    // also notifies it through onMapTouched.
                    listener?.onMapTouched()
                }
                // Returning the superclass result keeps normal dispatch, so the map underneath
                // still pans and zooms.
                return super.dispatchTouchEvent(event)
            }
        }

    /**
     * Callbacks the host activity must implement. onAttach casts the activity to this type to get
     * the listener.
     */
    interface MapListener {
        /**
         * userInteraction carries animateNextMove, and a call is skipped once after showBalloon
         * scrolls the map.
         */
        fun onRegionChanged(coordinateRegion: CoordinateRegion, visibleRegionDiameter: Float, userInteraction: Boolean)
        /**
         * Passed through by notifyMapMoved with the centre latitude and the longitude margin.
         */
        fun onMapMoved(latCenter: Double, margin: Double)
        /**
         * Called by notifyMarkerSelected.
         */
        fun onMarkerSelected(marker: MapMarker<*>)
        /**
         * Fired when the balloon is tapped while a marker is selected.
         */
        fun onMarkerInfoClicked(marker: MapMarker<*>)
        /**
         * Fired on finger-down and by hideMarkerInfoWindows when clearSelection is true.
         */
        fun onMapTouched()
        /**
         * Called after a drawn polygon has been converted and stored.
         */
        fun onPolygonAdded(polygonRegion: CoordinateRegionPolygon)
        /**
         * The host hears of the attached fragment through this callback.
         */
        fun onFragmentAttached(fragment: MraMapFragment)
    }

    /**
     * Tells subscribers to NotificationEventBus which tool button produced a MapEvent.
     */
    enum class EventType {
        /**
         * CommuteTime, DrawTool and Info come from the commute, draw and info buttons.
         */
        CommuteTime, DrawTool, Info,
        /**
         * MyLocation and Satellite come from the location and satellite buttons.
         */
        MyLocation, Satellite
    }

    /**
     * Event posted for tool-button taps. isLongPress is true only when InfoLongClickListener posts
     * it.
     */
    class MapEvent @JvmOverloads constructor(val view2: View?, val type: EventType, val isLongPress: Boolean = false)

    /**
     * Runs before onCreateView and loads the config that later code reads with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * The base lifecycle setup runs first.
         */
        super.onCreate(savedInstanceState)
        /**
         * Later calls to appConfig!! depend on this assignment.
         */
        appConfig = AppConfig.getInstance()
        /**
         * A span of 0.03 is used when the config has no entry.
         */
        defaultSpan = appConfig!!.getDouble("mraMapSearchLatitudeSpan", 0.03)
        /**
         * The longitude span is read, but its result is not stored.
         */
        appConfig!!.getDouble("mraMapSearchLongitudeSpan", 0.03)
        /**
         * onCreateView inflates this layout.
         */
        layoutResId = LayoutResources.fragment_property_map
        /**
         * Keeps this instance across configuration changes, so the polygons, caches and satellite
         * flag survive while the views are rebuilt.
         */
        retainInstance = true
    }

    /**
     * Convenience method used by sub-classes
     * @param markerData
     * @param icon
     * @param isSelected
     * @return
     */
    fun addMarker(lat: Double, lng: Double, markerData: Any, icon: Drawable, isSelected: Boolean): Boolean {
        // Bounds grow before the marker is added, so zoomToMinMax covers every point sent through
        // here, even one the subclass refuses.
        extendBounds(lat, lng)
        // Passes on whatever addMarkerInternal returns.
        return addMarkerInternal(lat, lng, markerData, icon, isSelected)
    }

    /**
     * Builds the SparseArray key for a cached base bitmap. Non-small, non-hot markers include the
     * text hash. Otherwise the text is ignored and the selected bit is doubled.
     */
    protected fun markerKey(resid: Int, text: String, small: Boolean, hot: Boolean, selected: Boolean): Int {
        // The selected flag makes up the lowest part of the key.
        var key = if (selected) 1 else 0
        // Set in one of the two branches below.
        var resultHash: Int
        // Example: resid 100, text hash 7, selected true gives 100 + 7 + 1 = 108.
        if (!small && !hot) {
            // Different label texts then get separate cache entries.
            resultHash = resid + text.hashCode()

        } else {
            // No need to add text hash since small version always uses same icon
            resultHash = resid + (if (hot) 1 else 0)
            // Example: resid 100, hot true, selected true gives 100 + 1 + 2 = 103.
            key *= 2
        }
        // The key is a sum, so different inputs can add up to the same int.
        return resultHash + key
    }

    /**
     * Extends the global min/max latitude/longitude values
     * @param latitude
     * @param longitude
     */
    protected fun extendBounds(latitude: Double, longitude: Double) {
        // Kept in a local so that the null check smart-casts.
        val minMax = minMaxRegion

        // Initialize region
        if (minMax == null) {
            // The first point gives a region with no extent, and zoomToMinMax replaces its zero
            // spans with defaultSpan.
            minMaxRegion = CoordinateRegionMinMax(latitude, longitude, latitude, longitude)
            // The first point is already stored as both min and max.
            return
        }

        // Update values as needed
        if (latitude < minMax.getMinLatitude()) {
            // Each edge moves only outward, so the region always contains every point since the
            // last reset.
            minMax.setMinLatitude(latitude)
        }
        if (latitude > minMax.getMaxLatitude()) {
            // The north edge grows in the same way.
            minMax.setMaxLatitude(latitude)
        }
        if (longitude < minMax.getMinLongitude()) {
            // The west edge grows in the same way.
            minMax.setMinLongitude(longitude)
        }
        if (longitude > minMax.getMaxLongitude()) {
            // The east edge grows in the same way.
            minMax.setMaxLongitude(longitude)
        }
    }

    /**
     * String key for markerDrawableCache, built as "resid|text|listingKey|selected|hot". For
     * example, resid 7, text "3", selected true and hot false give "7|3|<listing key>|true|false".
     */
    protected fun markerCacheKey(resid: Int, markerData: Any, text: String, isSelected: Boolean, isHot: Boolean): String {
        // Only HomeAnnotation data adds a listing key, and other data leaves that part empty.
        val key = if (markerData is HomeAnnotation) markerData.getListingKey() else ""
        // Both booleans print as true or false.
        return "" + resid + "|" + text + "|" + key + "|" + isSelected + "|" + isHot
    }

    /**
     * Builds one state image of a marker. The base bitmap is cached, and cluster counts,
     * small-marker text and badges are painted onto it afresh on each call.
     */
    protected fun createMarkerDrawable(
            annotation: HomeAnnotation,
            text: String,
            resId: Int,
            textColor: Int,
            badgePosition: Int,
            isHot: Boolean,
            isSelectedMarker: Boolean,
            isSmall: Boolean,
            isCluster: Boolean,
            isSelected: Boolean,
            pressed: Boolean
    ): BitmapDrawable {

        // Resources for the density and the bitmap drawable below.
        val res = resources
        // Small markers use the bare text, and others append "|selected". isSelected && isSmall
        // fills markerKey's hot slot and pressed fills its selected slot.
        val key = markerKey(resId, if (isSmall) text else "$text|$isSelected", isSmall, isSelected && isSmall, pressed)
        // Null when this key has not been rendered since the last clearMarkerCache.
        var mapMarker = dynamicMarkerBitmaps.get(key)
        if (mapMarker == null) {
            // Base marker image for the resource and state.
            mapMarker = MapMarkerUtil.getDynamicMarker(res, resId, isSelected, pressed)

            if (!isSmall) {
                // Full-size markers get their upper-cased text baked into the cached bitmap, which
                // is why their key includes the text.
                mapMarker = MapMarkerUtil.drawTextOnMarker(mapMarker!!, text.toUpperCase(), textColor, isSelectedMarker, blueRoman, false, res.displayMetrics.density)
            }
            // The cached bitmap is shared by later calls, so the branches below draw new bitmaps
            // and leave it unchanged.
            dynamicMarkerBitmaps.put(key, mapMarker)
        }

        // Scales the text and badges drawn below.
        val density = res.displayMetrics.density
        // Cluster markers take the first branch. Small unselected markers take the second. All
        // others return the cached bitmap as it is.
        if (isCluster) {
            // Clusters are drawn each time rather than cached
            mapMarker = MapMarkerUtil.drawClusterMarker(mapMarker!!, text, blueRoman, isSelected, density)
        } else if (!isSelected && isSmall) {
            // Small text is drawn on a new bitmap for each call, with the cached base as its
            // source.
            var tinyMarker = MapMarkerUtil.drawSmallTextOnMarker(mapMarker!!, text, textColor, isSelectedMarker, blueRoman, density)

            // Remains null when no badge applies.
            var updatedMarker: Bitmap? = null
            // Add any badges
            if (isHot) {
                // Favorite badge takes priority over every status badge.
                updatedMarker = MapMarkerUtil.addBadge(tinyMarker, MapMarkerUtil.Badge.Favorite, badgePosition, density)
            } else if (annotation.showsBadges() || annotation.showsStatusBadges()) {
                // Status badges take priority in the order open house, new, price reduced, and
                // only the first match is drawn.
                if (annotation.hasOpenHouse()) {
                    // Open house
                    updatedMarker = MapMarkerUtil.addBadge(tinyMarker, MapMarkerUtil.Badge.OpenHouse, badgePosition, density)
                } else if (annotation.isNewListing()) {
                    // New listing
                    updatedMarker = MapMarkerUtil.addBadge(tinyMarker, MapMarkerUtil.Badge.New, badgePosition, density)
                } else if (annotation.isPriceReduced()) {
                    // Price reduced
                    updatedMarker = MapMarkerUtil.addBadge(tinyMarker, MapMarkerUtil.Badge.PriceReduced, badgePosition, density)
                }
            }

            // A badge call returns a new bitmap, so the intermediate one is no longer referenced
            // here.
            if (updatedMarker != null) {
                // Frees the text-only bitmap. The cached base bitmap is never the one recycled
                // here.
                tinyMarker.recycle()
                // The badged bitmap replaces it.
                tinyMarker = updatedMarker
            }

            // This per-call bitmap, and not the cached base, goes into the drawable.
            mapMarker = tinyMarker
        }

        // Wraps whichever bitmap was chosen, with density from the resources.
        return BitmapDrawable(res, mapMarker)
    }

    /**
     * Renders the normal and pressed images of a listing marker, caches them as a
     * StateListDrawable and adds the marker. markerData must be a HomeAnnotation, or the cast
     * throws.
     */
    fun addAnnotationMarker(
            lat: Double, lng: Double,
            markerData: Any,
            text: String,
            resId: Int,
            textColor: Int,
            badgePosition: Int,
            isHot: Boolean,
            isSmall: Boolean,
            isMarkerFound: Boolean,
            anchored: Boolean
    ): Boolean {
        // Shadows the parameter so that the cluster count can replace it.
        var text = text

        // Throws ClassCastException for any other kind of marker data.
        val annotation = markerData as HomeAnnotation
        // The number of listings grouped into this marker.
        val count = annotation.getClusterCount()
        // Any count above zero draws this as a cluster.
        val isCluster = count > 0
        if (isCluster) {
            // For example, a count of 3 shows "3" and a count of 12 shows "5+".
            text = if (count > 5) "5+" else count.toString()
        }
        // Uses the final text, so the same listing with a different label gets a separate cache
        // entry. isMarkerFound and anchored fill the selected and hot slots.
        val key = markerCacheKey(resId, markerData, text, isMarkerFound, anchored)
        // The drawable for an identical key is reused.
        var drawable: StateListDrawable? = markerDrawableCache.get(key)
        if (drawable == null) {
            // Create normal icon
            val icon = createMarkerDrawable(annotation, text, resId, textColor, badgePosition, isHot, false, isSmall, isCluster, isMarkerFound, anchored)

            // Create selected (pressed) icon
            val selectedIcon = createMarkerDrawable(
                    annotation, text, -263173, textColor, badgePosition, isHot, true, isSmall, isCluster, isMarkerFound, false)

            // Create state list drawable to support selecting the marker
            drawable = StateListDrawable()
            // Selected, focused and pressed states all show the highlighted icon.
            drawable.addState(intArrayOf(android.R.attr.state_selected), selectedIcon)
            drawable.addState(intArrayOf(android.R.attr.state_focused), selectedIcon)
            drawable.addState(intArrayOf(android.R.attr.state_pressed), selectedIcon)
            // The empty state set matches any state, so it must be added last or it would hide the
            // highlighted entries.
            drawable.addState(intArrayOf(), icon)

            // Storing beyond 100 entries evicts the oldest key.
            markerDrawableCache[key] = drawable
        }

        // isHot, and not anchored, decides the hot flag passed to the subclass.
        return addMarker(lat, lng, markerData, drawable, isHot)
    }

    /**
     * Drops the cached drawable and takes the marker off the map without adding it back, so the
     * caller must add it again to show the new look. Text must match the label used when it was
     * added.
     */
    fun refreshMarker(annotation: HomeAnnotation, text: String, resId: Int, isMarkerFound: Boolean, anchored: Boolean) {
        // Must be built with the same arguments as in addAnnotationMarker, or a different entry is
        // removed.
        val key = markerCacheKey(resId, annotation, text, isMarkerFound, anchored)
        // Only the drawable cache is touched, and the base bitmaps remain.
        markerDrawableCache.remove(key)

        val data = ArrayList<HomeAnnotation>()
        data.add(annotation)
        // Also resets minMaxRegion through removeAnnotations.
        removeAnnotations(data)
    }

    /**
     * Scrolls the map view by the given number of pixels
     * @param x
     * @param y
     */
    fun scrollMapBy(x: Int, y: Int) {
        // Always animated, and showBalloon uses this to bring a marker into view.
        scrollMapTo(x, y, true)
    }

    /**
     * Subclasses call this when the visible region changes. After a balloon-driven scroll the
     * listener is skipped once.
     */
    protected fun notifyRegionChanged(coordinateRegion: CoordinateRegion, visibleRegionDiameter: Float) {
        if (!skipRegionUpdate) {
            // Reports animateNextMove as userInteraction, so finger-driven moves are reported as
            // true.
            mapListener?.onRegionChanged(coordinateRegion, visibleRegionDiameter, animateNextMove)
        }
        // Cleared on every call, so a skip applies only to the first change after it was set.
        skipRegionUpdate = false
    }

    /**
     * Passes the move straight to the listener, if any.
     */
    protected fun notifyMapMoved(latCenter: Double, lonMargin: Double) {
        mapListener?.onMapMoved(latCenter, lonMargin)
    }

    /**
     * Subclasses report marker taps here.
     */
    protected fun notifyMarkerSelected(marker: MapMarker<*>) {
        mapListener?.onMarkerSelected(marker)
    }

    /**
     * Moves the map to the given location after dismissing any info window
     * @param latitude
     * @param longitude
     * @param latDelta
     * @param lonDelta
     * @param animate
     * @param energy
     */
    fun moveToLocation(latitude: Double, longitude: Double, latDelta: Double = 0.0, lonDelta: Double = 0.0, animate: Boolean = false, energy: Boolean = false) {
        // The move comes from code, so the region change it causes reaches the listener with
        // userInteraction false.
        animateNextMove = false

        // Dismiss any balloons showing
        hideMarkerInfoWindows()
        // Zero deltas from the defaults go on to the subclass unchanged.
        animateToRegion(latitude, longitude, latDelta, lonDelta, animate, energy)
    }

    /**
     * Animated move to the given region with a bounce
     */
    fun moveToRegionWithBounce(latitude: Double, longitude: Double, latDelta: Double, lonDelta: Double) {
        // Both animate and the bounce flag are set.
        moveToLocation(latitude, longitude, latDelta, lonDelta, true, true)
    }

    /**
     * @param latitude
     * @param longitude
     * @param latDelta
     * @param lonDelta
     */
    fun moveToRegion(latitude: Double, longitude: Double, latDelta: Double, lonDelta: Double) {
        // Animated, without the bounce.
        moveToLocation(latitude, longitude, latDelta, lonDelta, true, false)
    }

    /**
     * Set commute time display as selected (on)
     * @param selected
     */
    fun setCommuteTimeSelected(selected: Boolean) {
        // Does nothing while the fragment has no view.
        val view = view ?: return
        val commuteTimeButton = view.findViewById<View>(IdResources.btn_map_commute_time)
        if (commuteTimeButton != null) {
            // This sets only the look of the button, and CommuteManager's state is separate.
            commuteTimeButton.isSelected = selected
        }
    }

    /**
     * Empties both marker caches and the bounds, so the next markers are rendered again from
     * scratch and zoomToMinMax starts a new region.
     */
    fun clearMarkerCache() {
        markerDrawableCache.clear()
        dynamicMarkerBitmaps.clear()
        minMaxRegion = null

        // Map overlays are cleared only after the cached data has been dropped.
        clearMarkerOverlays()
    }

    /**
     * Removes the given annotations from the map
     * @param annotationsToRemove
     */
    fun removeAnnotations(annotationsToRemove: List<HomeAnnotation>) {
        // Bounds are not shrunk point by point but dropped, so zoomToMinMax does nothing until
        // addMarker adds another point.
        minMaxRegion = null

        removeMarkers(annotationsToRemove)
    }

    fun dismissMarkerInfo() {
        // Hides the balloon and tells the listener, as hideMarkerInfoWindows does by default.
        hideMarkerInfoWindows()
    }

    fun setDrawToolSelected(selected: Boolean) {
        val view = view ?: return
        // Only the selected look of the button changes, and the polygon draw view stays as it is.
        setViewSelected(view.findViewById(IdResources.btn_map_draw_tool), selected)
    }

    /**
     * Read by onSaveInstanceState. It is false whenever the fragment has no view.
     */
    fun isDrawToolSelected(): Boolean {
        val view = view ?: return false
        val button = view.findViewById<View>(IdResources.btn_map_draw_tool)
        return button != null && button.isSelected
    }

    /**
     * The flag, the button look and the map mode are set together, and the view may be null when
     * only the state has to change.
     */
    fun setSatelliteSelected(view: View?, selected: Boolean) {
        satelliteSelected = selected
        if (view != null) {
            view.isSelected = selected
        }

        setSatelliteMode(selected)
    }

    fun isSatelliteSelected(): Boolean {
        return satelliteSelected
    }

    /**
     * Goes through setLocationButtonState, so the shared search selection changes too.
     */
    fun setMyLocationToolSelected(selected: Boolean) {
        val view = mFragmentContainer.findViewById<View>(IdResources.btn_my_location_tool)
        if (view != null) {
            setLocationButtonState(view, selected)
        }
    }

    /**
     * @return the selectedMarker
     */
    fun getSelectedMarker(): MapMarker<*>? {
        // The marker whose balloon is showing, or null.
        return selectedMarker
    }

    /**
     * This clears annotation markers on the map
     */
    fun clearAllMarkers() {
        // Only marker views are removed, and caches and bounds remain.
        removeAllMarkerViews()
    }

    /**
     * Clears the polygons stored in this fragment
     */
    fun clearPolygons() {
        // The stored list is emptied before the overlays, so a redraw after this draws nothing.
        polygons.clear()
        clearPolygonOverlays()
    }

    /**
     * Redraws any stored polygons
     */
    fun redrawPolygons() {
        // Every stored polygon is drawn with the current theme colours and the stroke width from
        // resources.
        val res = resources
        polygons.forEach { polygonRegion ->
            drawPolygon(polygonRegion,
                    res.getDimension(DimenRes.map_polygon_stroke_width),
                    strokeColor,
                    fillColor)
        }
    }

    /**
     * @return the polygons
     */
    fun getPolygons(): List<CoordinateRegionPolygon> {
        // Returns the same list this class changes in place, not a snapshot.
        return polygons
    }

    /**
     * @param polygons the polygons to set
     */
    fun setPolygons(polygons: List<CoordinateRegionPolygon>) {
        // Old overlays are removed, but the new polygons are not drawn until redrawPolygons is
        // called.
        clearPolygons()
        this.polygons.addAll(polygons)
    }

    /**
     * Shows the polygon draw view
     */
    fun showPolygonDrawView() {
        // Multiple polygons are allowed, with the default alpha-adjusted colours.
        configurePolygonDrawView(true, drawColor, strokeColor, fillColor)
    }

    /**
     * Makes the draw surface visible and sets its rules. Before onCreateView it does nothing.
     */
    fun configurePolygonDrawView(allowMultiple: Boolean, drawColor: Int, strokeColor: Int, fillColor: Int) {
        // Local copy so the null check holds.
        val drawView = polygonDrawView

        if (drawView != null) {
            drawView.visibility = View.VISIBLE
            drawView.setAllowMultiplePolygons(allowMultiple)
            drawView.setDrawStrokeColor(drawColor)
            drawView.setPolygonStrokeColor(strokeColor)
            drawView.setPolygonFillColor(fillColor)
        }
    }

    /**
     * Clears and hides the polygon draw view
     */
    fun hidePolygonDrawView() {
        // Local copy so the null check holds.
        val drawView = polygonDrawView
        if (drawView != null) {
            // Clearing before hiding leaves no half-drawn stroke when the surface is shown again.
            drawView.clearDrawing()
            drawView.visibility = View.GONE
        }
    }

    /**
     * Only the flag changes, and the button and the draw view are not touched.
     */
    protected fun setDrawToolEnabled(enabled: Boolean) {
        drawToolEnabled = enabled
    }

    /**
     * Moves the map to the bounds of the drawn polygons
     */
    fun zoomToPolygons() {
        // Stays null when there are no polygons or every polygon is empty, and then the map does
        // not move.
        var minMax: CoordinateRegionMinMax? = null
        for (polygon in polygons) {
            // Read once per polygon before its points are visited.
            val size = polygon.size()
            // Every point of every polygon widens the same box, so the result frames all polygons
            // together.
            for (p in 0 until size) {
                // Coordinate of the current point.
                val coordinate = polygon.getPoint(p)
                val latitude = coordinate.latitude
                val longitude = coordinate.longitude

                if (minMax == null) {
                    // The first point gives a box with no extent.
                    minMax = CoordinateRegionMinMax(latitude, longitude, latitude, longitude)
                } else {
                    // Update values as needed
                    if (latitude < minMax.getMinLatitude()) {
                        // The same outward-only updates as extendBounds, applied to a local box.
                        minMax.setMinLatitude(latitude)
                    }
                    if (latitude > minMax.getMaxLatitude()) {
                        // The north edge grows in the same way.
                        minMax.setMaxLatitude(latitude)
                    }
                    if (longitude < minMax.getMinLongitude()) {
                        // The west edge grows in the same way.
                        minMax.setMinLongitude(longitude)
                    }
                    if (longitude > minMax.getMaxLongitude()) {
                        // The east edge grows in the same way.
                        minMax.setMaxLongitude(longitude)
                    }
                }
            }
        }

        // Position the map
        if (minMax != null) {
            // Unlike zoomToMinMax, zero spans are passed on unchanged.
            moveToRegion(minMax.getCenterLatitude(), minMax.getCenterLongitude(), minMax.getLatitudeSpan(), minMax.getLongitudeSpan())
        }
    }

    /**
     * Moves to the bounds of all previous annotation marker locations
     */
    fun zoomToMinMax() {
        // Returns early when no markers have been added since the last reset.
        val minMaxRegion = minMaxRegion ?: return

        // Centre and spans come from the marker bounding box.
        val centerLat = minMaxRegion.getCenterLatitude()
        val centerLng = minMaxRegion.getCenterLongitude()
        // A span is zero when all markers share that coordinate.
        var latDelta = minMaxRegion.getLatitudeSpan()
        var lngDelta = minMaxRegion.getLongitudeSpan()

        // In the case that we have one marker we'll use our default span
        if (latDelta == 0.0) {
            // For example, a single marker gives span 0, so with the default config the map shows
            // 0.03 around it.
            latDelta = defaultSpan
        }
        if (lngDelta == 0.0) {
            // The two spans are replaced independently, so a row of markers at one latitude still
            // gets a height.
            lngDelta = defaultSpan
        }

        // Animated, without the bounce.
        moveToRegion(centerLat, centerLng, latDelta, lngDelta)
    }

    /**
     * Syncs the location button with the search selection in the activity-scoped view model.
     */
    fun setLocationButtonState(view: View?, selected: Boolean) {
        if (view != null) {
            // isPressed is set along with isSelected so that the button also shows the pressed
            // look.
            view.isSelected = selected
            view.isPressed = selected

            if (selected) {
                // Selecting makes current location the active search item for every fragment that
                // shares the view model.
                viewModel.selectSearchItem(MraSearchItem.fromType(HomeOptions.SearchItem.CURRENT_LOCATION))
            } else {
                // Only clear the selection when it is the current location
                val searchItem = viewModel.selectedItem.value
                if (searchItem?.type == HomeOptions.SearchItem.CURRENT_LOCATION) {
                    // Another chosen search item stays selected when the location button is turned
                    // off.
                    viewModel.selectSearchItem(null)
                }
            }

        }
    }

    /**
     * Sets the appearance of the button as selected
     * @param view
     * *
     * @param selected
     */
    fun setViewSelected(view: View?, selected: Boolean) {
        // Null views are ignored.
        if (view != null) {
            view.isSelected = selected
        }
    }

    /**
     * Links each tool button to its state saved by onSaveInstanceState and to its handler, and
     * hides the buttons turned off in config. mFragmentContainer must already be set.
     */
    fun setupToolButtons(savedInstanceState: Bundle?) {

        // The satellite view button
        var button: View? = mFragmentContainer.findViewById(IdResources.btn_satellite_tool)
        if (button != null) {
            // Restores the saved satellite state, and a fresh start uses street mode.
            setSatelliteSelected(button, savedInstanceState != null && savedInstanceState.getBoolean("satelliteSelected"))
            // Reads the stored flag and not the view, so the toggle works from the fragment's own
            // state.
            button.setOnClickListener { v ->
                val selected = !isSatelliteSelected()
                setSatelliteSelected(v, selected)

                // Subscribers also hear of the switch through the event bus.
                NotificationEventBus.post(MapEvent(v, EventType.Satellite))

                // Logs the direction of the switch.
                HsAnalytics.logEvent("map", "switch map views", if (selected) "to satellite" else "to street")
            }
        }

        // Show/hide commute time
        button = mFragmentContainer.findViewById(IdResources.btn_map_commute_time)
        if (button != null) {
            // Shown when either commute provider is turned on in config.
            if (appConfig!!.getBoolean("mraEnableCommuteTimeInrix") || appConfig!!.getBoolean("mraEnableCommuteTimeWalkScore")) {
                // Restores the saved commute state.
                button.isSelected = savedInstanceState != null && savedInstanceState.getBoolean("commuteTimeSelected")
                button.visibility = View.VISIBLE
                // The shared object only posts a CommuteTime event, and subscribers do the work.
                button.setOnClickListener(CommuteTimeClickListener)
            } else {
                button.visibility = View.GONE
            }
        }

        // The my location button
        button = mFragmentContainer.findViewById(IdResources.btn_my_location_tool)
        if (button != null) {
            // Goes through setLocationButtonState, so restoring this also reselects current
            // location in the view model.
            setMyLocationToolSelected(savedInstanceState != null && savedInstanceState.getBoolean("myLocationSelected"))
            button.setOnClickListener { v ->
                val selected = !v.isSelected
                setLocationButtonState(v, selected)

                // Subscribers hear of the tap through the event bus.
                NotificationEventBus.post(MapEvent(v, EventType.MyLocation))

                // Logs the selection.
                HsAnalytics.logEvent("search", "select current location", "from map location icon")
            }
        }

        // The draw circle button
        button = mFragmentContainer.findViewById(IdResources.btn_map_draw_tool)
        if (button != null) {
            // Without this flag the button stays hidden whatever the saved state.
            if (appConfig!!.getBoolean("mraEnableDrawingTool")) {
                // The saved selection is restored even when the button ends up hidden.
                setViewSelected(button, savedInstanceState != null && savedInstanceState.getBoolean("drawToolSelected"))
                // The button is visible only when chat or the new property database is turned on
                // as well.
                button.visibility = if (appConfig!!.getBoolean("mraEnableChat") || BaseApplication.newPropertyDatabase())
                    View.VISIBLE
                else
                    View.GONE
                // The button only toggles itself and posts the event, and showing the draw view is
                // left to subscribers.
                button.setOnClickListener { v ->
                    val selected = !v.isSelected
                    setViewSelected(v, selected)
                    // Subscribers hear of the toggle through the event bus.
                    NotificationEventBus.post(MapEvent(v, EventType.DrawTool))

                    if (selected) {
                        // Logged only when the tool is turned on.
                        HsAnalytics.logEvent("draw tool", "open circle draw")
                    }
                }
            } else {
                button.visibility = View.GONE
            }
        }
    }

    /**
     * Subclassed should implement to handle their own layout
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container here, because the fragment framework adds the returned
        // view.
        val view = inflater.inflate(layoutResId, container, false)
        // Any other kind of root makes this return null and leaves mFragmentContainer unset.
        if (view is ViewGroup) {
            mFragmentContainer = view

            val context = context
            // No map wrapper is created when there is no context, and the later mapView?. calls
            // are then skipped.
            mapView = if (context != null) TouchableMapView(context) else null

            // Name of the custom font asset from config.
            val typeFaceName = appConfig!!.getString("mraCustomFont")
            if (!TextUtils.isEmpty(typeFaceName)) {
                // Loads the font named in config from the fonts asset folder, and createFromAsset
                // throws if the file is missing.
                blueRoman = Typeface.createFromAsset(activity!!.assets, "fonts/$typeFaceName")

            } else {
                // Without a configured name the bundled default font is used.
                blueRoman = Typeface.createFromAsset(activity!!.assets, "fonts/Avenir-Roman.otf")

            }

            // Initialize the overlay view
            val overlayView = createOverlayView()
            if (overlayView != null) {
                // The overlay fills the map wrapper from its top-start corner.
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                params.gravity = Gravity.TOP or Gravity.START
                mapView?.addView(overlayView, params)
            }

            // Setup the standard MapView into our layout container
            val mapViewParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The map fills the container and is centred horizontally.
            mapViewParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            val mapViewContainer = mFragmentContainer.findViewById<View>(IdResources.map_container) as? ViewGroup
            // Index 0 keeps the map beneath the other children in the container.
            mapViewContainer?.addView(mapView, 0, mapViewParams)


            // Must happen before any showBalloon call, because showBalloon returns early while
            // this is null.
            balloonContainer = setupBalloonView(mFragmentContainer)

            val header = mFragmentContainer.findViewById<View>(IdResources.header) as? ViewGroup
            val countView = mFragmentContainer.findViewById<View>(IdResources.property_count) as? TextView

            // A hard cast, so a layout without polygon_draw_view throws here. The view starts
            // hidden until showPolygonDrawView.
            polygonDrawView = (mFragmentContainer.findViewById<View>(IdResources.polygon_draw_view) as PolygonDrawView).apply {
                setOnPolygonDrawnListener(this@MraMapFragment)
                visibility = View.GONE
            }

            // Runs after the container is set, because setupToolButtons looks its buttons up
            // there.
            setupToolButtons(savedInstanceState)

            // Info button
            val infoButton = mFragmentContainer.findViewById<View>(IdResources.btn_info)
            if (infoButton != null) {
                // A long press posts an Info event with isLongPress true, and a tap posts it with
                // false.
                infoButton.setOnLongClickListener(InfoLongClickListener)
                infoButton.setOnClickListener(InfoClickListener)
            }

            // Ensure search is showing
            val parentActivity = activity
            // The activity can be null here, and then the search view is not touched.
            if (parentActivity != null) {
                val searchView = parentActivity.findViewById<SearchView>(IdResources.toolbarSearch)
                // Makes the toolbar search visible when it is present.
                searchView?.visibility = View.VISIBLE
            }

            // Returns the container.
            return mFragmentContainer
        }

        // Returned when the inflated root is not a ViewGroup.
        return null
    }

    /**
     * Hides the balloon and empties the container, while the retained fields survive for the next
     * onCreateView.
     */
    override fun onDestroyView() {
        // Dismiss any balloons showing
        hideMarkerInfoWindows()

        // Detaches the map wrapper and the other children from the container.
        mFragmentContainer.removeAllViews()
        // Runs after the cleanup above.
        super.onDestroyView()
    }

    /**
     * Writes the same keys that setupToolButtons reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read from the draw button.
        outState.putBoolean("drawToolSelected", isDrawToolSelected())
        // Taken from the flag, so it does not need the view.
        outState.putBoolean("satelliteSelected", satelliteSelected)
        // Read from the button, which requires mFragmentContainer to be set.
        outState.putBoolean("myLocationSelected", isMyLocationSelected())

        val builder = CommuteManager.getInstance()
        // The commute state comes from CommuteManager, not from the button.
        outState.putBoolean("commuteTimeSelected", builder.isEnabled())
    }

    /**
     * Scoped to the activity, so the current-location selection is shared with other fragments of
     * that activity.
     */
    private val viewModel: SearchSuggestionsViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * Measures the balloon within the map size, centres it over the marker and clamps it
     * horizontally, then places its bottom at the marker's top.
     */
    protected fun computeBalloonRect(balloonView: MapBalloonView, maxWidth: Int, maxHeight: Int, markerBounds: Rect): Rect {
        val rect = Rect()

        // AT_MOST lets the balloon be smaller than the map but never larger.
        balloonView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST))
        // Measured size, used for positioning.
        val balloonWidth = balloonView.measuredWidth
        val balloonHeight = balloonView.measuredHeight

        // With map width 1000, balloon 400 and marker centre 950, max(750, 0) = 750 is clamped to
        // 1000 - 400 = 600.
        rect.left = Math.min(Math.max(markerBounds.centerX() - balloonWidth / 2, 0), maxWidth - balloonWidth)
        // The width stays the same.
        rect.right = rect.left + balloonWidth

        // Position tip on bottom
        rect.top = markerBounds.bottom - markerBounds.height() - balloonHeight
        // With marker top 500 and balloon height 200, top = 300 and bottom = 500, ending at the
        // marker's top.
        rect.bottom = rect.top + balloonHeight

        // The caller may still move the rect.
        return rect
    }

    /**
     * The layout must contain map_balloon as a MapBalloonView, or the cast throws.
     */
    protected fun setupBalloonView(fragmentView: View): MapBalloonView {
        val balloon = fragmentView.findViewById<View>(IdResources.map_balloon) as MapBalloonView
        // Clickable so that taps on the balloon reach the click handler.
        balloon.isClickable = true
        balloon.setOnClickListener {
            // The listener and the marker are read at click time, so the marker shown last is
            // reported.
            val listener = mapListener
            val selectedMarker = selectedMarker

            // Taps are ignored when either is missing.
            if (listener != null && selectedMarker != null) {
                listener.onMarkerInfoClicked(selectedMarker)
            }
        }

        // Returns the configured balloon.
        return balloon
    }

    /**
     * Shows content in the balloon for a marker. The map scrolls to bring the marker into view,
     * the balloon goes above it or flips below it, and it is positioned with margins.
     */
    fun showBalloon(marker: MapMarker<*>?, view: View?) {
        val balloon = balloonContainer
        // Does nothing before the view exists or while the fragment is detached.
        if (balloon == null || marker == null || view == null || activity == null || !isAdded) {
            return
        }
        // Does nothing when the same content for the same marker is already showing.
        if (selectedMarker === marker && balloon.visibility == View.VISIBLE && balloon.getContentView() === view) {
            return
        }

        // Set up component using the selected map marker
        balloon.setContentView(view)

        // Place the balloon above the marker position. If the marker lies outside the bounds
        // of the map we scroll the map by the amount needed.
        var xAdj = 0
        // Pixels to scroll. They stay zero when the marker is already fully visible.
        var yAdj = 0
        // Size of the visible map area from the subclass.
        val mapView = getMapContentView()
        // Height of the visible map area.
        val mapHeight = mapView.height
        // Width of the visible map area.
        val mapWidth = mapView.width

        // Bounds of the marker in the same pixel space as the map content view.
        val markerBounds = getMarkerBounds(marker)

        // Determine how much the map should be offset if required
        if (markerBounds.left < 0) {
            // A negative offset scrolls left by exactly the part that is off-screen.
            xAdj = markerBounds.left
        } else if (markerBounds.right >= mapWidth) {
            // For example, right 1050 on a map 1000 wide gives xAdj 50.
            xAdj = markerBounds.right - mapWidth
        }

        if (markerBounds.top < 0) {
            // A negative offset scrolls up by the part that is off-screen.
            yAdj = markerBounds.top
        } else if (markerBounds.bottom >= mapHeight) {
            // A marker below the bottom edge scrolls down by the overflow.
            yAdj = markerBounds.bottom - mapHeight
        }

        if (xAdj != 0 || yAdj != 0) {
            // Both axes are applied in one animated scroll.
            scrollMapBy(xAdj, yAdj)
            // Moves the bounds to where the marker will be after the scroll.
            markerBounds.offset(-xAdj, -yAdj)

            // Don't allow the scroll to retrigger a search
            skipRegionUpdate = true
        }

        // Get the balloon frame which we'll adjust and then set in our container using margin params
        val balloonBounds = computeBalloonRect(balloon, mapWidth, mapHeight, markerBounds)

        // The side margin in pixels, subtracted when the pointer offset is worked out.
        val spacing = resources.getDimension(DimenRes.balloon_side_margin).toInt()

        // If the top of the balloon is hidden behind the status bar then show the balloon below the marker
        val statusHeight = resources.getDimension(DimenRes.map_status_bar_height).toInt()
        // Flips below only when the balloon would sit under the status bar and there is room
        // beneath the marker.
        if (balloonBounds.top < statusHeight && markerBounds.bottom + balloon.measuredHeight < mapHeight) {
            // The balloon's top edge is moved to the marker's bottom.
            balloonBounds.offsetTo(balloonBounds.left, markerBounds.bottom)
            // Pointer offset is relative to the balloon's left edge. For example, centre 300,
            // spacing 16 and left 100 give 184.
            balloon.setPointer(MapBalloonView.PointerPosition.TOP, markerBounds.centerX() - spacing - balloonBounds.left)

        } else {
            // Default placement is above the marker, with the pointer at the bottom.
            balloon.setPointer(MapBalloonView.PointerPosition.BOTTOM, markerBounds.centerX() - spacing - balloonBounds.left)

            // Scroll the map if the top of the balloon would be cut off
            if (balloonBounds.top < 0) {
                // A negative top scrolls the map up by that amount.
                scrollMapBy(0, balloonBounds.top)
                // Pins the balloon to the top edge after the scroll.
                balloonBounds.offsetTo(balloonBounds.left, 0)

                // Also prevent search from updating map viewport
                skipRegionUpdate = true
            }
        }

        // Finally apply layout parameters
        val params = balloon.layoutParams as ViewGroup.MarginLayoutParams
        // The params are reassigned only when a margin changed, so an unchanged position does not
        // request a new layout.
        if (params.leftMargin != balloonBounds.left || params.topMargin != balloonBounds.top) {
            // Only the left and top margins place the balloon, and the others stay zero.
            params.setMargins(balloonBounds.left, balloonBounds.top, 0, 0)
            balloon.layoutParams = params
        }

        // Shown only after it has been positioned.
        balloon.visibility = View.VISIBLE
        // Recorded last, so the repeat check above compares against the marker that was actually
        // shown.
        selectedMarker = marker
    }

    /**
     * Hides any marker info windows showing and de-selects selected marker.
     *
     * @param clearSelection whether the listener is notified
     */
    fun hideMarkerInfoWindows(clearSelection: Boolean = true) {
        // Works before the balloon has been set up, because the call below is null-safe.
        val balloon = balloonContainer
        // INVISIBLE rather than GONE, so the balloon keeps its place in the layout.
        balloon?.visibility = View.INVISIBLE

        // The local and the subclass selections are both cleared.
        selectedMarker = null
        // Tells the subclass that no marker is selected.
        setSelectedMarker(null)

        // Notify listener of change
        val listener = mapListener
        // With clearSelection false the selection is still cleared, but the listener is not told.
        if (listener != null && clearSelection) {
            listener.onMapTouched()
        }
    }

    fun hasSelectedMarker(): Boolean {
        // True only while showBalloon's marker has not been cleared.
        return selectedMarker != null
    }

    protected fun getMapListener(): MapListener? {
        // Returns null until onAttach has found a MapListener.
        return mapListener
    }

    fun isMyLocationSelected(): Boolean {
        // Throws if called before onCreateView has set mFragmentContainer.
        val view = mFragmentContainer.findViewById<View>(IdResources.btn_my_location_tool)
        // False when the button is missing.
        return view != null && view.isSelected
    }

    protected fun setAnimateNextMove(animateNextMove: Boolean) {
        // Read in notifyRegionChanged as userInteraction.
        this.animateNextMove = animateNextMove
    }

    fun isDrawToolEnabled(): Boolean {
        // Returns the value set through setDrawToolEnabled.
        return drawToolEnabled
    }

    override fun onPolygonDrawn(points: List<Point>) {
        // Capacity is the number of drawn points, but the polygon may end up with fewer.
        val polygon = CoordinateRegionPolygon(points.size)
        for (point in points) {
            // Converts a drawn screen point to a map coordinate.
            val coordinate = pointToCoordinate(point)
            if (coordinate != null) {
                // Points that cannot be converted are dropped, so a polygon can have fewer points
                // than were drawn.
                polygon.addPoint(coordinate)
            }
        }
        // The polygon is stored even when every point was dropped, so redrawPolygons and
        // zoomToPolygons include it.
        polygons.add(polygon)
        // The listener hears of the polygon after it is stored.
        mapListener?.onPolygonAdded(polygon)
    }

    /**
     * Older activity form of attach. It takes the listener from the activity when the activity
     * implements MapListener.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // The nullable cast throws ClassCastException for an activity that does not implement
            // the interface.
            mapListener = activity as MapListener?
        } catch (e: ClassCastException) {
            // Only logged, and mapListener keeps its previous value.
            Timber.e("Parent activity must implement MapListener interface")
        }
    }

    /**
     * Context form of attach, with the same cast and logging as above.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        try {
            // The same cast for a Context.
            mapListener = activity as MapListener?
        } catch (e: ClassCastException) {
            // Only logged, and mapListener keeps its previous value.
            Timber.e("Parent activity must implement MapListener interface")
        }
    }

    /**
     * One stateless listener shared by every commute button, which only posts to the event bus.
     */
    private object CommuteTimeClickListener : View.OnClickListener {
        /**
         * Posts a CommuteTime event for the tapped view.
         */
        override fun onClick(view: View) {
            // Register commute time click event
            NotificationEventBus.post(MapEvent(view, EventType.CommuteTime))
        }
    }

    /**
     * Stateless tap handler for the info button.
     */
    private object InfoClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // Posted with isLongPress false by default.
            NotificationEventBus.post(MapEvent(view, EventType.Info))

            // Logs the legend opening.
            HsAnalytics.logEvent("map", "open map legend")
        }
    }

    /**
     * Long-press counterpart of InfoClickListener.
     */
    private object InfoLongClickListener : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            // isLongPress lets subscribers tell this apart from a tap.
            NotificationEventBus.post(MapEvent(view, EventType.Info, true))
            // Returning true consumes the long press, so no click follows it.
            return true
        }
    }

    /**
     * Holds the fragment tag.
     */
    companion object {
        /**
         * The class's simple name.
         */
        val TAG: String = MraMapFragment::class.java.simpleName

        /**
         * @return the class's simple name, used as tag
         */
        val tag: String
            get() = TAG
    }

    /**
     * Holds at most 100 StateListDrawables. The oldest inserted key is evicted first, and
     * clearMarkerCache empties it fully.
     */
    private val markerDrawableCache = MaxSizeHashMap<String, StateListDrawable>(100)

    /**
     * LinkedHashMap that evicts by size.
     */
    inner class MaxSizeHashMap<K, V>(private val maxSize: Int) : LinkedHashMap<K, V>() {
        // Called after each put, with insertion order by default.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean {
            // For example, the 101st put makes size 101, so the first inserted entry is removed.
            return size > maxSize
        }
    }
}
