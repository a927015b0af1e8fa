/*
 * Publishes one NotificationStatus snapshot at a time, built by read() from
 * NotificationManagerCompat. The snapshot is set in init and again in onActive whenever the first
 * observer becomes active. read() first turns every channel into a NotificationChannelStatus. It
 * then gives each group the channels whose groupName equals that group's id, and passes channels
 * with a null groupName separately.
 */
package com.aldevex.livedata

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData

/**
 * The app's notification state as the system holds it: whether the app may notify, and each
 * channel group with its channels. Read when made and again each time it becomes observed, since
 * the user changes it in the system settings.
 */
class NotificationStatusLD(val context: Context) : LiveData<NotificationStatus>() {

  init {
    value = read()
  }

  override fun onActive() {
    super.onActive()
    value = read()
  }

  private fun read(): NotificationStatus {
    val manager = NotificationManagerCompat.from(context)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // Below API 26 there are no channels or groups, so only the app-wide switch is reported,
      // with both lists empty.
      return NotificationStatus(emptyList(), emptyList(), manager.areNotificationsEnabled())
    }
    val channels = manager.notificationChannels.map { NotificationChannelStatus(it) }
    val groups = manager.notificationChannelGroups.map { group ->
      val enabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !group.isBlocked
      NotificationChannelGroupStatus(group.name?.toString(), group.id, enabled, channels.filter { it.groupName == group.id })
    }
    return NotificationStatus(groups, channels.filter { it.groupName == null }, manager.areNotificationsEnabled())
  }
}
