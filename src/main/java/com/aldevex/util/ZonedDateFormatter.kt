/*
 * Formats ZonedDateTime values for display in a local zone, the system default unless one is
 * passed. Each function first moves the value into that zone when its zone differs, keeping the
 * same instant. It then picks a label: a weekday name, today or yesterday, month and day, month,
 * day and year, or minutes ago.
 */
package com.aldevex.util

import android.content.Context
import com.aldevex.R
import org.threeten.bp.Duration
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

fun ZonedDateTime.dayOfWeekString(localZoneId: ZoneId = ZoneId.systemDefault()): String {
    return this.let { date ->
        date.let { zoned ->
            if (zone == localZoneId) { zoned } else { withZoneSameInstant(localZoneId) }
        }.format(DateTimeFormatter.ofPattern("EEEE"))
    }
}

fun ZonedDateTime.pastDateNoDayString(context: Context, localZoneId: ZoneId = ZoneId.systemDefault()): String {
    val now = OffsetDateTime.now(localZoneId)

    return this.let { date ->
        date.let { zoned ->
            if (zone == localZoneId) { zoned } else { withZoneSameInstant(localZoneId) }
        }.let { localDate ->
            val daysAgo = ChronoUnit.DAYS.between(localDate.toLocalDate(), now.toLocalDate())
            when {
                daysAgo == 0L -> context.getString(R.string.today)
                daysAgo == 1L -> context.getString(R.string.yesterday)
                // Under 365 days the year is omitted; at 365 or more it is added.
                daysAgo < 365 -> localDate.format(DateTimeFormatter.ofPattern("MMMM d"))
                else -> localDate.format(DateTimeFormatter.ofPattern("MMMM d, yyyy"))
            }
        }
    }
}

/**
 * Gives the same labels as pastDateNoDayString.
 */
fun ZonedDateTime.pastDateString(context: Context, localZoneId: ZoneId = ZoneId.systemDefault()): String {
    val now = OffsetDateTime.now(localZoneId)

    return this.let { date ->
        date.let { zoned ->
            if (zone == localZoneId) { zoned } else { withZoneSameInstant(localZoneId) }
        }.let { localDate ->
            val daysAgo = ChronoUnit.DAYS.between(localDate.toLocalDate(), now.toLocalDate())
            when {
                daysAgo == 0L -> context.getString(R.string.today)
                daysAgo == 1L -> context.getString(R.string.yesterday)
                daysAgo < 365 -> localDate.format(DateTimeFormatter.ofPattern("MMMM d"))
                else -> localDate.format(DateTimeFormatter.ofPattern("MMMM d, yyyy"))
            }
        }
    }
}

fun ZonedDateTime.pastTimeString(context: Context, localZoneId: ZoneId = ZoneId.systemDefault()): String {
    val now = OffsetDateTime.now(localZoneId).toZonedDateTime()

    return this.let { date ->
        date.let { zoned ->
            if (zone == localZoneId) { zoned } else { withZoneSameInstant(localZoneId) }
        }.let { localDate ->
            when {
                // Within the past hour this shows whole minutes, so 14:50 against 15:20 gives 30
                // min ago; older times show only the clock time, even on earlier days.
                localDate.isAfter(now.minusHours(1)) -> "${Duration.between(localDate, now).toMinutes()} min ago"
                else -> localDate.format(DateTimeFormatter.ofPattern("h:mm a"))
            }
        }
    }
}
