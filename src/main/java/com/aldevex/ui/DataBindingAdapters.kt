/*
 * Binding adapters that let layouts set view state from data-binding expressions: enabled and
 * visibility flags, Coil image loading, an image pager with a page indicator, TextInputLayout
 * start and end icons, layout size and margins, tints and a preview map. Several optional flags
 * treat only an explicit false as off, so a null or missing value acts like true. Color lookups
 * try the id as a color resource first and, if that throws Resources.NotFoundException, treat it
 * as a theme attribute resolved through resolveThemeResourceId. The pager adapter wraps each URL
 * in an ImagePageItem and hands the list to ImagePageAdapter.
 */
@file:JvmName("DataBindingAdapters")

package com.aldevex.ui

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.LoadRequestBuilder
import coil.size.Scale
import coil.transition.CrossfadeTransition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.aldevex.BaseApplication
import com.aldevex.DimenResources
import com.aldevex.DrawableResources
import com.aldevex.IdResources
import com.aldevex.activityfeed.models.MapPreview
import com.aldevex.ui.epoxy.IconItem
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator
import timber.log.Timber

// Convenience methods for binding data to views, using the DataBinding lib.

@BindingAdapter("enabled")
fun setEnabled(view: View, enabled: Boolean?) {
    // A null value leaves the current enabled state untouched instead of forcing a default.
    enabled?.let { view.isEnabled = it }
}

@BindingAdapter("isRefreshing")
fun setRefreshing(view: SwipeRefreshLayout, isRefreshing: Boolean) {
    view.isRefreshing = isRefreshing
}

@BindingAdapter(value = ["items", "onPageChange", "onImageClick", "loadImages"], requireAll = false)
fun loadImages(
    pager: ViewPager2,
    urls: List<String>?,
    onPageChanged: ((View, Boolean) -> Unit)?,
    onImageClick: ((View) -> Unit)?,
    enabled: Boolean?
) {
    // A null or true loadImages flag builds the pager; an explicit false or a null list leaves the
    // pager exactly as it was.
    if (enabled != false && urls != null) {
        val items = urls.map { url ->
            ImagePageItem(imageUrl = url, clickListener = onImageClick)
        }
        pager.adapter = ImagePageAdapter(items)
        // Keeps one page on each side of the current page built, so a neighbouring image can start
        // loading before the user swipes to it.
        pager.offscreenPageLimit = 1

        // With a single image, swiping is turned off and no indicator or page callback is
        // attached.
        if (urls.size > 1) {
            pager.isUserInputEnabled = true

            // The indicator is looked up among the pager's siblings, so it has to share the
            // pager's direct parent to be found.
            val indicator = (pager.parent as? ViewGroup)?.findViewById<IndefinitePagerIndicator>(IdResources.indicator)
            indicator?.attachToViewPager2(pager)
            // The callback from an earlier bind is kept on the pager so it can be replaced.
            (pager.getTag(IdResources.indicator) as? ViewPager2.OnPageChangeCallback)?.let {
                pager.unregisterOnPageChangeCallback(it)
            }
            val callback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(value: Int) {
                    // ViewPager2 reports 0 for the idle scroll state, so the flag is true while
                    // the user drags or the pager settles and false once it stops.
                    onPageChanged?.invoke(pager, value != 0)
                }
            }
            // The tag is written before registering so that the next bind can find this callback
            // and unregister it, leaving only one callback active.
            pager.setTag(IdResources.indicator, callback)
            pager.registerOnPageChangeCallback(callback)
        } else {
            pager.isUserInputEnabled = false
        }
    }
}

@BindingAdapter("imageUrl", "defaultImage", "crossFade", "loadImage", requireAll = false)
fun setImageUrl(view: ImageView, url: String?, @DrawableRes defaultImage: Int?, crossFade: Boolean, loadImage: Boolean?) {
    Timber.i("Loading image from url: $url")
    // Data binding passes false for crossFade when the attribute is absent, so crossfading happens
    // only when it is asked for.
    if (loadImage != false) {
        // A null or blank URL shows only the default drawable; if none is given, the view keeps
        // whatever it already shows.
        if (url.isNullOrBlank()) {
            defaultImage?.let {
                Coil.imageLoader(view.context).execute(LoadRequestBuilder(view.context)
                                             .apply {
                                                 data(it)
                                                 target(view)
                                                 if (crossFade) {
                                                     transition(CrossfadeTransition())
                                                 }
                                             }
                                             .build())

            }
        } else {
            Coil.imageLoader(view.context).execute(LoadRequestBuilder(view.context)
                                         .apply {
                                             data(url)
                                             target(view)
                                             // The default drawable serves as the placeholder
                                             // while the URL loads, and no_listing_image replaces
                                             // it if the load fails.
                                             defaultImage?.let { placeholder(it) }
                                             if (crossFade) {
                                                 transition(CrossfadeTransition())
                                             }
                                             scale(Scale.FILL)

                                             error(DrawableResources.no_listing_image)
                                         }
                                         .build())
        }
    }
}

@BindingAdapter(value = ["startIconDrawable", "startIconVisible", "endIconDrawable", "endIconVisible"], requireAll = false)
fun TextInputLayout.setIcons(
    startIcon: IconItem?,
    startVisible: Boolean?,
    endIcon: IconItem?,
    endVisible: Boolean?
) {
    // The end icon is applied before the start icon; a null IconItem clears that side's drawable,
    // while null fields inside an IconItem leave those properties unchanged.
    endIcon?.also {
        it.mode?.let { endIconMode = it }
        it.checkable?.let { isEndIconCheckable = it }
        it.contentDescription?.let { endIconContentDescription = it }
        it.drawableRes?.let { setEndIconDrawable(it) }
        it.tintRes?.let {
            var finalTint: Int
            try {
                finalTint = ContextCompat.getColor(context, it)
            } catch (e: Resources.NotFoundException) {
                // The tint id first goes through ContextCompat.getColor; if no color resource has
                // that id, it is read as a theme attribute and the resource that attribute points
                // to is used.
                finalTint = ContextCompat.getColor(context, resolveThemeResourceId(it, context))
            }
            setEndIconTintList(ColorStateList.valueOf(finalTint))
        }
        endVisible?.let { setEndIconVisible(it) }
        it.handler?.let { handler ->
            setEndIconOnClickListener { view ->
                handler.onItemClick?.invoke(view, endIcon)
            }
            setEndIconOnLongClickListener { view ->
                handler.onItemLongClick?.invoke(view, endIcon)
                // Returning true consumes the long press, so it does not also trigger the click
                // listener.
                true
            }
        }
    } ?: run { endIconDrawable = null }

    startIcon?.also {
        it.checkable?.let { isStartIconCheckable = it }
        it.contentDescription?.let { startIconContentDescription = it }
        it.drawableRes?.let { setStartIconDrawable(it) }
        it.tintRes?.let {
            var finalTint: Int
            try {
                finalTint = ContextCompat.getColor(context, it)
            } catch (e: Resources.NotFoundException) {
                finalTint = ContextCompat.getColor(context, resolveThemeResourceId(it, context))
            }
            setStartIconTintList(ColorStateList.valueOf(finalTint))
        }
        startVisible?.let { setStartIconVisible(it) }
        it.handler?.let { handler ->
            setStartIconOnClickListener { view ->
                handler.onItemClick?.invoke(view, startIcon)
            }
            setStartIconOnLongClickListener { view ->
                handler.onItemLongClick?.invoke(view, startIcon)
                true
            }
        }
    } ?: run { startIconDrawable = null }
}

@BindingAdapter("android:groupVisibility")
fun setGroupVisibility(group: View, visibility: Int) {
    group.visibility = visibility
    (group.parent as? ViewGroup)?.let { parent ->
        val transition: Transition = Fade()
        // The fade skips the view with id IdResources.images.
        transition.excludeTarget(IdResources.images, true)
        TransitionManager.beginDelayedTransition(parent, transition)
    }

    when (visibility) {
        View.VISIBLE -> {
            // The cast assumes the group sits directly in a RecyclerView; giving it zero size when
            // GONE stops it from taking up space in its row, and INVISIBLE leaves the size as it
            // was.
            val params = group.layoutParams as RecyclerView.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            group.layoutParams = params
        }
        View.GONE -> {
            val params = group.layoutParams as RecyclerView.LayoutParams
            params.width = 0
            params.height = 0
            group.layoutParams = params
        }
    }
}

@BindingAdapter("layoutHeight")
fun setLayoutHeight(view: View, @DimenRes heightRes: Int) {
    // Zero means no resource was given, so the height is left as it is.
    if (heightRes == 0) return

    with(view.layoutParams) {
        this.height = when (heightRes) {
            // Two dimension resources act as markers for WRAP_CONTENT and MATCH_PARENT; any other
            // id is read as pixels and truncated, so 10.5 becomes 10.
            DimenResources.wrap_content -> ViewGroup.LayoutParams.WRAP_CONTENT
            DimenResources.match_parent -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> view.context.resources.getDimension(heightRes).toInt()
        }
        // Setting the params again makes the view request a new layout with the new height.
        view.layoutParams = this
    }
}

@BindingAdapter("layoutWidth")
fun setLayoutWidth(view: View, @DimenRes widthRes: Int) {
    // Same rules as setLayoutHeight, applied to the width.
    if (widthRes == 0) return

    with(view.layoutParams) {
        this.width = when (widthRes) {
            DimenResources.wrap_content -> ViewGroup.LayoutParams.WRAP_CONTENT
            DimenResources.match_parent -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> view.context.resources.getDimension(widthRes).toInt()
        }
        view.layoutParams = this
    }
}

@BindingAdapter(
    value = ["marginStart", "marginTop", "marginEnd", "marginBottom"],
    requireAll = false
)
fun setLayoutMargin(
        view: View,
        @DimenRes startMargin: Number?,
        @DimenRes topMargin: Number?,
        @DimenRes endMargin: Number?,
        @DimenRes bottomMargin: Number?
    ) {
    // Floats are taken as pixel values, Ints as dimension resource ids.
    fun Number.toDimensionInt(view: View): Int? {
        // For example, 12.7f becomes a 12 px margin, while an Int is looked up as a dimension; a
        // failed lookup is logged and gives null, which leaves that margin unchanged.
        return when (this) {
            is Float -> toInt()
            is Int -> try {
                view.context.resources.getDimension(this).toInt()
            } catch (e: Exception) {
                Timber.w(e, "Resource not found")
                null
            }
            else -> null
        }
    }

    // Only the margins that are passed in and convert to a value are written; the others keep
    // their current values.
    try {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        startMargin?.let {
            it.toDimensionInt(view)?.let { params.setMarginStart(it) }
        }
        topMargin?.let {
            it.toDimensionInt(view)?.let { params.topMargin = it }
        }
        endMargin?.let {
            it.toDimensionInt(view)?.let { params.setMarginEnd(it) }
        }
        bottomMargin?.let {
            it.toDimensionInt(view)?.let { params.bottomMargin = it }
        }
        view.layoutParams = params
    } catch (e: Resources.NotFoundException) {
        Timber.w(e, "Resource not found")
    }
}

@BindingAdapter(value = ["initMap", "mapEnabled"], requireAll = false)
fun initializeMap(mapView: MapView, mapPreview: MapPreview?, enabled: Boolean?) {
    // Only an explicit false for mapEnabled skips setup; a null preview also does nothing.
    if (enabled != false) {
        mapPreview?.let { preview ->
            preview.loaded = false
            // A null bundle starts the MapView without any saved state.
            mapView.onCreate(null)
            mapView.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    if (preview.loaded) {
                        googleMap.clear()
                        preview.map = null
                    } else {
                        preview.map = googleMap
                        // Night mode is read from the view's configuration, and a missing context
                        // counts as 0, which is not night mode; the dark style is applied only on
                        // API 29 and later.
                        val isDarkMode = ((mapView.context?.resources?.configuration?.uiMode
                            ?: 0) and Configuration.UI_MODE_NIGHT_MASK) ==
                        Configuration.UI_MODE_NIGHT_YES
                        if (isDarkMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (preview.map?.setMapStyle(BaseApplication.app.darkModeMapStyle) == false) {
                                Timber.d("Failed to set dark mode map style")
                            }
                        }
                        MapsInitializer.initialize(BaseApplication.app.applicationContext)
                        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                        with(googleMap.uiSettings) {
                            setMapToolbarEnabled(false)
                        }
                        preview.bounds?.let {
                            // Before the view has been measured its width and height are 0, so the
                            // screen size is used instead, which keeps newLatLngBounds from
                            // getting a zero-sized area.
                            googleMap.moveCamera(
                                CameraUpdateFactory
                                    .newLatLngBounds(
                                        LatLngBounds(LatLng(it.minLat, it.minLng),
                                                     LatLng(it.maxLat, it.maxLng)),
                                        mapView.width.takeIf { it > 0 } ?: mapView.resources.displayMetrics.widthPixels,
                                        mapView.height.takeIf { it > 0 } ?: mapView.resources.displayMetrics.heightPixels,
                                        0
                                    )
                            )
                        }
                        // Turning off clicks makes the map a static preview inside the layout.
                        mapView.isClickable = false
                    }
                }
            })
        }
    }
}

/**
 * The three android:src adapters are told apart by their value type: a Drawable, a drawable
 * resource id on an ImageView, or a resource id on an ExtendedFloatingActionButton, where it sets
 * the icon.
 */
@BindingAdapter("android:src")
fun setImageDrawable(view: ImageView, drawable: Drawable?) {
    view.setImageDrawable(drawable)
}

@BindingAdapter("android:src")
fun setImageRes(imageView: ImageView, @DrawableRes resource: Int) {
    imageView.setImageResource(resource)
}

@BindingAdapter("android:src")
fun ExtendedFloatingActionButton.setImageResource(@DrawableRes resource: Int) {
    setIconResource(resource)
}

@BindingAdapter("textResource")
fun TextView.setTextResource(resource: Int?) {
    // A null resource clears the text instead of leaving the old string on screen.
    if (resource != null) {
        setText(resource)
    } else {
        text = null
    }
}

@BindingAdapter("tint")
fun setTint(view: ImageView, colorRes: Int) {
    // Zero means no color, so the current tint stays in place.
    if (colorRes == 0) return

    try {
        // If both the direct lookup and the theme fallback fail, the exception reaches the outer
        // catch and is logged, and the tint is left unchanged.
        val color = try {
            ContextCompat.getColor(view.context, colorRes)
        } catch (e: Resources.NotFoundException) {
            ContextCompat.getColor(view.context, resolveThemeResourceId(colorRes, view.context))
        }
        val colorList = try {
            ContextCompat.getColorStateList(view.context, colorRes)
        } catch (e: Resources.NotFoundException) {
            try {
                ContextCompat.getColorStateList(view.context, resolveThemeResourceId(colorRes, view.context))
            } catch (e: Resources.NotFoundException) {
                null
            }
        }
        // A state list from the resource is preferred; a single color is wrapped into a list only
        // when no state list can be loaded.
        view.imageTintList = colorList ?: ColorStateList.valueOf(color)
    } catch (e: Exception) {
        Timber.e(e)
    }
}

@BindingAdapter("visibilityWithTransition", "animateVisibility")
fun View.setVisibilityWithTransition(visibility: Int, animate: Boolean) {
    // The transition is started before the visibility changes so it captures the old state and
    // animates the change.
    if (animate) {
        (parent as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it) }
    }
    this.visibility = visibility
}

@BindingAdapter("visible")
fun setVisible(view: View, visible: Boolean?) {
    // Only an explicit false hides the view, as with the other optional flags here.
    view.visibility = if (visible != false) View.VISIBLE else View.GONE
}

/** Resolves a theme attribute to the id of the resource it points to. */
fun resolveThemeResourceId(attr: Int, context: Context): Int {
    // With resolveRefs set to true, references are followed to the final resource; if the
    // attribute does not resolve, resourceId stays 0.
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return value.resourceId
}
