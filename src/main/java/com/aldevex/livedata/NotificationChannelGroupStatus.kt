/*
 * Holds a notification channel group's name, id, enabled flag and its channels' statuses.
 */
package com.aldevex.livedata

data class NotificationChannelGroupStatus(val name: String?, val id: String?,val enabled: Boolean, val channelStatuses: List<NotificationChannelStatus>)
