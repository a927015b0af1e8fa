/*
 * Serializable listing preview with all fields optional, able to render its details as one
 * Spannable whose separators take a color resolved through the given Context.
 */
package com.aldevex.activityfeed.models

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.aldevex.R
import kotlinx.serialization.Serializable

@Serializable
data class FeedListingPreview(
    val images: List<String>? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val details: List<String>? = null,
    val badge: FeedBadge? = null
) {
    // Joins the details with a colored " | " separator.
    fun buildDetailsText(context: Context): Spannable {
        val builder = SpannableStringBuilder()

        // Null details give an empty result; separators go only between items, so ["2 beds", "1
        // bath"] becomes "2 beds | 1 bath".
        details?.forEachIndexed { index, detail ->
            if (index != 0) {
                ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.listing_preview_separator)
                ).let { detailSpan ->
                    builder.length.let { start ->
                        builder.append(" | ")
                        // The span covers just the separator, and being exclusive at its end,
                        // detail text appended next stays uncolored.
                        builder.setSpan(
                            detailSpan,
                            start,
                            builder.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
            builder.append(detail)
        }

        return builder
    }
}
