/*
 * Snapshot of one notification channel: its group value, name, id, and whether it is enabled.
 */
package com.aldevex.livedata

import android.app.NotificationChannel
import android.app.NotificationManager

data class NotificationChannelStatus(val groupName: String?, val name: String?, val id: String?, val enabled: Boolean)
{
  /**
   * A channel counts as enabled when its importance is anything other than IMPORTANCE_NONE.
   */
  constructor(notificationChannel: NotificationChannel) : this(notificationChannel.group , notificationChannel.name?.toString(), notificationChannel.id, notificationChannel.importance != NotificationManager.IMPORTANCE_NONE )
}
