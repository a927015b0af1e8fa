/*
 * Receives Firebase data messages and routes them by payload: Intercom pushes go to the Intercom
 * client, verification tokens are checked through ChatManager, activity-feed targets go to
 * ActivityFeedNotificationUtil, and other non-empty payloads are handled as chat messages when the
 * user is logged in. A chat message either becomes an in-app ChatMessageEvent or is passed to the
 * companion's postChatNotification. That method appends the text to the per-conversation stack
 * kept by PushNotifications and rebuilds an inbox-style notification from the whole stack. Each
 * conversation's notification id is its conversation id's hash, so dismissNotification cancels the
 * same notification and clears the same stack; on Android N and later a group summary with the
 * fixed id 500 is posted as well.
 */
package com.aldevex.chat.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.activities.ChatContainerTabletActivity
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.chat.ChatManager
import com.aldevex.chat.ChatService
import com.aldevex.chat.events.ChatMessageEvent
import com.aldevex.events.NotificationEventBus
import com.aldevex.security.SecurityManager
import com.aldevex.util.ktx.contains

import io.intercom.android.sdk.push.IntercomPushClient

import timber.log.Timber

import java.util.Date

class FcmListenerService : FirebaseMessagingService() {

    companion object {

        /**
         * Cancels by conversationId.hashCode(), the same id postChatNotification notifies with,
         * and empties the stored message stack so the next notification for this conversation
         * starts with no earlier lines.
         */
        @JvmStatic
        fun dismissNotification(context: Context, conversationId: String) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.cancel(conversationId.hashCode())
            PushNotifications.clearMessages(context, conversationId)
        }

        /**
         * Re-posts the conversation's notification from its stored stack with silent set, so no
         * message is appended and ChatService is not told about a push.
         */
        @JvmStatic
        fun showSilentNotification(context: Context, conversationId: String?) {
            postChatNotification(context, conversationId, "", true)
        }

        /**
         * Reads the text typed into the inline reply action; "key_inlineReply" must match the
         * RemoteInput key set in buildReplyAction, and null comes back when the intent carries no
         * reply results.
         */
        @JvmStatic
        fun getReplyText(intent: Intent?): CharSequence? {
            val remoteInput = RemoteInput.getResultsFromIntent(intent)
            return remoteInput?.getCharSequence("key_inlineReply")
        }

        /**
         * Channels exist only on Android O and later; the channel is created once, and a later run
         * finds it by id and skips creation, so a changed name or importance here has no effect on
         * an existing channel.
         */
        private fun ensureChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                if (manager != null && manager.getNotificationChannel("homespotter_chat") == null) {
                    val channel = NotificationChannel(
                        "homespotter_chat",
                        context.getString(R.string.chat_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.enableLights(true)
                    manager.createNotificationChannel(channel)
                }
            }
        }

        /**
         * Opens the chat screen for the conversation with its parent activities on the back stack.
         * The request code is the conversation hash, or 500 when the id is null, and
         * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code.
         */
        private fun createContentIntent(context: Context, conversationId: String?): PendingIntent {
            val activityClass = if (BaseApplication.newPropertyDatabase())
                ChatContainerTabletActivity::class.java
            else
                ChatContainerActivity::class.java

            val intent = Intent(context, activityClass).apply {
                putExtras(ChatContainerActivity.createArguments(conversationId, true))
            }

            return TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(conversationId?.hashCode() ?: 500, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * Builds the inbox style for the per-conversation notification from
         * the most recent messages.
         */
        private fun buildInboxStyle(stack: Array<String>): NotificationCompat.InboxStyle {
            val style = NotificationCompat.InboxStyle()
            // Show the most-recent 5 lines, oldest first.
            val start = if (stack.size > 5) stack.size - 5 else 0
            for (i in start until stack.size) {
                style.addLine(stack[i])
            }
            return style
        }

        /**
         * Returns an action whose free-text input is delivered through the given broadcast
         * PendingIntent; on pre-N devices createReplyIntent gives null, so no action is added.
         */
        private fun buildReplyAction(label: String?, pendingIntent: PendingIntent?): NotificationCompat.Action? {
            // No inline-reply action without a reply PendingIntent.
            if (pendingIntent == null) return null
            // Same key getReplyText reads the typed text back with.
            val replyLabel = "key_inlineReply"
            val remoteInput = androidx.core.app.RemoteInput.Builder(replyLabel).run {
                setLabel(label)
                build()
            }
            val builder = NotificationCompat.Action.Builder(
                R.drawable.icv_create_white_24dp,
                label,
                pendingIntent
            )
            builder.addRemoteInput(remoteInput)
            return builder.build()
        }

        /**
         * Build a per-conversation reply [PendingIntent]. Available only on
         * Android N+; pre-N returns null.
         */
        private fun createReplyIntent(context: Context, conversationId: String?): PendingIntent? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val intent = MessageBroadcastReceiver.createIntent(context, conversationId)
                intent.putExtras(ChatContainerActivity.createArguments(conversationId, true))
                // Adding 999 keeps this request code apart from the content intent's; a null
                // conversationId hashes to 0, giving 999.
                return PendingIntent.getBroadcast(
                    context,
                    (conversationId.hashCode() + 999),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            return null
        }

        /**
         * Build the "N new messages" summary text.
         */
        private fun buildSummaryText(stack: Array<String>): String {
            // The count picks the plural form and also fills the number in, e.g. 3 stored messages
            // yield the quantity string for 3.
            return BaseApplication.appResources.getQuantityString(
                R.plurals.new_messages,
                stack.size,
                stack.size
            )
        }

        private fun postChatNotification(
            context: Context,
            conversationId: String?,
            cardText: String?,
            silent: Boolean
        ) {
            // When the summary is not clickable, the group summary gets no content intent.
            val hasSummaryIntent = PushNotifications.isSummaryClickable()
            val openChatIntent = createContentIntent(context, conversationId)

            // Silent reposts only redraw the existing stack.
            if (!silent) {
                PushNotifications.addMessage(conversationId, cardText)
            }

            // Read after the append, so the stack already includes the message being posted.
            val notificationStack = PushNotifications.getMessages(conversationId)

            val summaryText = buildSummaryText(notificationStack)

            ensureChannel(context)
            val notificationManager = NotificationManagerCompat.from(context)
            val inboxStyle = buildInboxStyle(notificationStack)
            // Only N and later add this action to the notification; on earlier versions it is null
            // anyway.
            val replyAction = buildReplyAction("Reply", createReplyIntent(context, conversationId))

            val notificationBuilder: NotificationCompat.Builder

            // On N and later the per-conversation notification joins a group whose summary is
            // posted first with id 500.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val fcmNotificationBuilder = NotificationCompat.Builder(context, "homespotter_chat")
                fcmNotificationBuilder.setColor(ContextCompat.getColor(context, R.color.primary_color))
                fcmNotificationBuilder.setSmallIcon(R.drawable.logo_notification)
                fcmNotificationBuilder.setStyle(inboxStyle)
                fcmNotificationBuilder.setContentTitle(summaryText)
                // A clickable summary opens the chat screen with no conversation selected, using
                // request code 500.
                fcmNotificationBuilder.setContentIntent(if (hasSummaryIntent) createContentIntent(context, null) else null)
                fcmNotificationBuilder.setGroupSummary(true)
                fcmNotificationBuilder.setGroup("key_notificationBundleId")
                notificationManager.notify(500, fcmNotificationBuilder.build())

                notificationBuilder = NotificationCompat.Builder(context, "homespotter_chat")
                notificationBuilder.setColor(ContextCompat.getColor(context, R.color.primary_color))
                notificationBuilder.setSmallIcon(R.drawable.logo_notification)
                notificationBuilder.setContentTitle(summaryText)
                notificationBuilder.setTicker(cardText)
                notificationBuilder.setStyle(inboxStyle)
                notificationBuilder.setGroup("key_notificationBundleId")
                notificationBuilder.setContentIntent(openChatIntent)
                // 5 combines the default-sound flag (1) and default-lights flag (4) of
                // Notification, without default vibration.
                notificationBuilder.setDefaults(5)
                notificationBuilder.setWhen(Date().getTime())
                if (replyAction != null) {
                    notificationBuilder.addAction(replyAction)
                }
            } else {
                notificationBuilder = NotificationCompat.Builder(context, "homespotter_chat")
                notificationBuilder.setSmallIcon(R.drawable.logo_notification)
                notificationBuilder.setContentTitle(summaryText)
                notificationBuilder.setContentText(cardText)
                notificationBuilder.setContentIntent(openChatIntent)
                notificationBuilder.setStyle(inboxStyle)
                notificationBuilder.setTicker(cardText)
                notificationBuilder.setDefaults(5)
                notificationBuilder.setWhen(Date().getTime())
            }

            val alarmUri = Uri.parse(String.format("%s://%s/%s", ContentResolver.SCHEME_ANDROID_RESOURCE, context.packageName, R.raw.home_spotter_tone))
            notificationBuilder.setSound(alarmUri)

            val notification = notificationBuilder.build()
            // Auto-cancel removes the notification when the user taps it.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

            // A null conversationId hashes to 0, so all conversation-less messages share one
            // notification.
            notificationManager.notify(conversationId.hashCode(), notification)

            // ChatService is told only for real incoming messages, not silent reposts.
            if (!silent) {
                ChatService.getInstance().onPushMessageReceived()
            }
        }
    }

    /**
     * Used in onMessageReceived to detect and hand off Intercom pushes.
     */
    private val intercomPushClient = IntercomPushClient()

    /**
     * The token is only logged; nothing is registered here.
     */
    override fun onNewToken(token: String) {
        Timber.i("Activity Feed Notifications: onNewToken received")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data

        Timber.i("Firebase message received from ${message.from}, data = $data")

        // Intercom is checked first so its pushes never reach the chat handling below.
        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(application, data)
            return
        }

        // Payloads addressed to the Intercom SDK but not recognised by the client fall through to
        // nothing.
        if (data.containsKey("receiver") && "intercom_sdk" == data["receiver"]) {
            // Intercom pushes that the client doesn't handle are ignored.
        } else if (data.containsKey("verification-token")) {
            // Tokens arriving while no verification is pending are dropped.
            if (PushNotifications.isVerificationPending()) {
                val result = ChatManager.getInstance().verifyPushToken(data["verification-token"])
                if (!result.hasError()) {
                    // Only a successful check that returns true ends here; an error or a false
                    // result marks the verification failed.
                    if (result.getValue()) {
                        return
                    }
                }
                PushNotifications.onVerificationFailed()
            }
        } else if (data["target"]?.contains(ActivityFeedNotificationUtil.EventTypes.getEventTypes()) == true) {
            Timber.i("Activity Feed Notifications: Firebase message received from ${message.from}, data = $data")
            ActivityFeedNotificationUtil.instance.handleFeedMessage(this, message, data)
        } else if (data.isNotEmpty()) {
                if (SecurityManager.isLoggedIn()) {
                    handleChatMessage(message, data)
                }
        }
    }

    /**
     * Decides between telling the open UI and showing a system notification.
     */
    private fun handleChatMessage(remoteMessage: RemoteMessage, data: Map<String, String>) {
        Timber.d((
            "Push notification was received: Any subscribers registered? \n" +
                "            |" + NotificationEventBus.hasSubscriberForEvent(ChatMessageEvent::class.java)
        ).trimMargin())

        // An in-app event is posted instead of a notification when push handlers are registered or
        // the message's conversation is the one currently shown; if both the conversation field
        // and the active id are null they compare equal and the event path is taken.
        if (NotificationEventBus.hasPushHandlers() || (PushNotifications.getActiveConversationId() == data["conversation"])) {
            NotificationEventBus.post(ChatMessageEvent(true, false, true))
        } else {
            postChatNotification(this, data["conversation"], data["message"], false)
        }
    }
}
