package com.aldevex.util

import android.text.format.DateUtils
import java.util.Date

/**
 * [date] relative to now, e.g. "5 minutes ago" or "Yesterday"; empty without a date.
 */
fun formatRelativeDate(date: Date?): String =
    date?.let { DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString() }.orEmpty()
