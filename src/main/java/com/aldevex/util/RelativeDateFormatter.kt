/*
 * Turns a Date into a short label relative to a reference time, which defaults to now. Today and
 * yesterday get the word plus a clock time, the past week gets a weekday name with time, and
 * anything older gets an abbreviated weekday and date. Midnight boundaries are built from the
 * reference time with Calendar, and the date is tested against them newest first.
 */
package com.aldevex.util

import com.aldevex.BaseApplication
import com.aldevex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Patterns are built once, when the file loads, using the device's default locale.
 */
private val timeFormat = SimpleDateFormat("h:mm aa", Locale.getDefault())
private val dayTimeFormat = SimpleDateFormat("EEEE, h:mm aa", Locale.getDefault())
private val dayOfWeekFormat = SimpleDateFormat("EEEE", Locale.getDefault())
private val weekdayDateTimeFormat = SimpleDateFormat("EEE, MMM d, h:mm aa", Locale.getDefault())
private val weekdayDateFormat = SimpleDateFormat("EEE, MMM d", Locale.getDefault())

fun formatRelative(date: Date?, today: Date? = null): String {
    if (date == null) return ""
    val now = today ?: Calendar.getInstance().time

    val cal = Calendar.getInstance()
    cal.timeInMillis = date.time

    val todayMidnight = Calendar.getInstance()
    todayMidnight.time = now
    todayMidnight[Calendar.HOUR_OF_DAY] = 0
    todayMidnight[Calendar.MINUTE] = 0
    todayMidnight[Calendar.SECOND] = 0
    todayMidnight[Calendar.MILLISECOND] = 0

    val yesterdayMidnight = Calendar.getInstance()
    yesterdayMidnight.time = todayMidnight.time
    yesterdayMidnight.add(Calendar.DATE, -1)

    val weekAgoMidnight = Calendar.getInstance()
    weekAgoMidnight.time = todayMidnight.time
    // The offset is minus six, not seven, so the window is today plus the six days before it; a
    // Wednesday reference puts the boundary at the previous Thursday's midnight.
    weekAgoMidnight.add(Calendar.DATE, -6)

    val resources = BaseApplication.appResources

    return when {
        // Future dates also land here, since they fall after today's midnight.
        cal.after(todayMidnight) || cal == todayMidnight -> {
            String.format("%s, %s", resources.getString(R.string.today), timeFormat.format(date))
        }
        cal.after(yesterdayMidnight) || cal == yesterdayMidnight -> {
            String.format("%s, %s", resources.getString(R.string.yesterday), timeFormat.format(date))
        }
        cal.after(weekAgoMidnight) || cal == weekAgoMidnight -> {
            dayTimeFormat.format(date)
        }
        else -> {
            weekdayDateTimeFormat.format(date)
        }
    }
}
