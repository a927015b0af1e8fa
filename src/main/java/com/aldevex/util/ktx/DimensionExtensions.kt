/*
 * Converts dp to pixels using this context's display density; for example, 100dp at density 2.0
 * gives 200px.
 */
package com.aldevex.util.ktx

import android.content.Context
import android.util.TypedValue

fun Context.convertDpToPx(valueInDP: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, valueInDP, resources.displayMetrics
)
