package com.aldevex.util

import android.content.Context
import android.text.format.DateUtils
import org.threeten.bp.ZonedDateTime

/**
 * The time of a feed event as the feed shows it, relative to now: "5 minutes ago" within the day,
 * the day and time within the week ("Yesterday, 3:04 PM"), the date and time before that.
 */
fun ZonedDateTime.toDisplayText(context: Context): String =
    DateUtils.getRelativeDateTimeString(
        context,
        toInstant().toEpochMilli(),
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.WEEK_IN_MILLIS,
        0
    ).toString()
