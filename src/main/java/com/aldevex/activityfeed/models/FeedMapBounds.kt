/*
 * Serializable latitude and longitude bounding box whose four required values map to short JSON
 * keys through @SerialName.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class FeedMapBounds(
    @SerialName(value = "ltmx") val maxLat: Double,
    @SerialName(value = "lnmx") val maxLng: Double,
    @SerialName(value = "ltmn") val minLat: Double,
    @SerialName(value = "lnmn") val minLng: Double
)
