/*
 * Combines grouped and ungrouped channel statuses with the app-wide notification switch.
 */
package com.aldevex.livedata

data class NotificationStatus(val groups: List<NotificationChannelGroupStatus>, val ungroupedChannels: List<NotificationChannelStatus>, val appEnabled: Boolean)
