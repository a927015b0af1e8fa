/*
 * Builds a readable search name from filter criteria. Property type, location, price range, beds
 * and baths each become an optional phrase. Phrases that are missing, or that only repeat the
 * default criteria, are left out, and the rest are joined in a fixed order.
 */
package com.aldevex.util

import android.content.Context
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.search.HomeOptions
import com.aldevex.search.PropertyField
import g.c.a.a.c
import java.text.NumberFormat
import java.util.Locale

/**
 * Null when no bathroom range is set or it has no display string; otherwise the display string is
 * placed into a format resource.
 */
private fun describeBaths(criteria: FilterCriteria, context: Context) =
    criteria.getRangeValue(PropertyField.BATHROOMS)?.displayString()?.let { a ->
        context.getString(R.string.saved_search_name_baths_format, a)
    }

private fun describeBeds(criteria: FilterCriteria, context: Context) =
    criteria.getRangeValue(PropertyField.BEDROOMS)?.displayString()?.let { a ->
        context.getString(R.string.saved_search_name_beds_format, a)
    }

fun FilterCriteria.derivedDescription(context: Context): String? {
    val descriptions = mutableListOf<String?>()

    // A fresh FilterCriteria is the baseline: option selections equal to its defaults say nothing
    // about the search and are dropped.
    val defaultx = FilterCriteria()

    val status = describeOptions(
        this,
        context,
        PropertyField.PROPERTY_TYPE,
        defaultx,
        true
    )
    val location = locationDescription(this)
    // Status and location merge into one phrase when both exist; otherwise whichever one exists is
    // used alone.
    when {
        status != null && location != null -> descriptions.add(context.getString(R.string.saved_search_name_status_property_location_format, status, location))
        status != null -> descriptions.add(status)
        location != null -> descriptions.add(context.getString(R.string.saved_search_name_location_format, location))
    }

    descriptions.add(describePrice(this, context))
    descriptions.add(describeBeds(this, context))
    descriptions.add(describeBaths(this, context))

    // Null and blank phrases are dropped before joining with commas, the result is cut to 255
    // characters, and an empty result becomes null.
    return descriptions
        .filter { !it.isNullOrBlank() }
        .joinToString(", ")
        .take(255)
        .takeIf { it.isNotBlank() }
}

private fun locationDescription(criteria: FilterCriteria): String? =
    criteria.searchItem?.let {
        when (it.type) {
            HomeOptions.SearchItem.BOUNDED_SEARCH, HomeOptions.SearchItem.SERVER_AREA -> {
                it.searchTitle?.takeIf { it.isNotBlank() }
                    ?: it.searchTitle
                        ?.takeIf { it.isNotBlank() }
            }
            else -> null
        }
    }

/**
 * Compares label sets, so order and duplicates don't matter; returns null when the field is unset
 * or matches the default.
 */
private fun describeOptions(criteria: FilterCriteria, context: Context, field: PropertyField, default: FilterCriteria, lowercase: Boolean): String? {
    val defaultSet = (default.getOptionValues(field)?.map { it.getLabel() }?.toSet()) ?: emptySet()

    val labelSet = criteria.getOptionValues(field)
        ?.map { it.getLabel() }
        ?.let { if (defaultSet == it.toSet()) null else it.toSet() }

    if (labelSet == null) return null
    val labels = labelSet.map { if (lowercase) it?.c() else it }.toSet()

    val or = context.getString(R.string.saved_search_name_or)
    // With the word or, three labels A, B, C give A, B, or C; two give A or B; one gives just that
    // label.
    val s = if (labels.size > 2) {
        labels.take(labels.size - 1).joinToString(", ") + ", $or ${labels.last()}"
    } else {
        labels.joinToString(" $or ")
    }

    return if (!s.isNullOrBlank() && !s.contains(".any.")) s else null
}

/**
 * Bounds are divided by 1000 with integer division before currency formatting with no decimals, so
 * 499999 shows as 499 followed by the thousand abbreviation.
 */
private fun describePrice(criteria: FilterCriteria, context: Context): String? =
    criteria.getRangeValue(PropertyField.PRICE)
        ?.takeIf { !it.isDefault() }?.let { availableRange ->
            val nf = NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
                isParseIntegerOnly = true
                setGroupingUsed(true)
                maximumFractionDigits = 0
            }

            val k = context.getString(R.string.saved_search_name_price_thousand_abbreviation)
            val minString = nf.format(availableRange.minValue() / 1000) + k
            val maxString = nf.format(availableRange.maxValue() / 1000) + k

            when {
                // Int.MIN_VALUE and Int.MAX_VALUE mark open ends: a max alone yields the max
                // followed by a dash, a min alone the min followed by a plus, and neither yields
                // null.
                availableRange.minValue() != Int.MIN_VALUE && availableRange.maxValue() != Int.MAX_VALUE -> "$minString-$maxString"
                availableRange.maxValue() != Int.MAX_VALUE -> "$maxString-"
                availableRange.minValue() != Int.MIN_VALUE -> "$minString+"
                else -> null
            }
        }

object SearchNameFormatter {
    /**
     * The name a search is shown and saved under by default (derivedDescription).
     */
    @JvmStatic
    fun getDerivedDescription(criteria: FilterCriteria, context: Context): String? = criteria.derivedDescription(context)
}
