/*
 * Serializable map preview with bounds, title and a required action; the transient map and loaded
 * fields are never serialized and decode as null and false.
 */
package com.aldevex.activityfeed.models

import com.google.android.gms.maps.GoogleMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class MapPreview(
    val bounds: FeedMapBounds? = null,
    val title: String? = null,
    val action: FeedAction,
    @Transient var map: GoogleMap? = null,
    @Transient var loaded: Boolean = false
)
