/*
 * Holds the process-wide chat push state used by the push listener, the chat screens and the
 * registration tasks. The enabled flag is kept in the app preferences, so it survives restarts.
 * The token, the conversation on screen, the per-conversation notification lines and the two flags
 * live only in memory. Lines are added per conversation, copied out by getMessages and removed by
 * clearMessages. Registration marks verification as pending, and a failed verification clears that
 * mark, turns push off and posts its own notice.
 */
package com.aldevex.chat.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.chat.ChatService
import com.aldevex.chat.models.ChatConversation
import com.aldevex.events.NotificationEventBus

/**
 * The state of chat pushes on this device: whether push is on, the device token, the lines shown
 * per conversation, the conversation on screen (its pushes become events instead of
 * notifications), and the screens listening for pushes.
 */
object PushNotifications {

    private const val PREF_PUSH_ENABLED = "chatPushEnabled"
    private const val VERIFICATION_NOTIFICATION_ID = 501

    /**
     * The map is keyed by conversation id, and a null id is allowed; LinkedHashMap keeps
     * conversations in the order their first line arrived.
     */
    private val messages = LinkedHashMap<String?, MutableList<String>>()
    private var activeConversationId: String? = null
    private var pushToken: String? = null
    @Volatile
    private var pendingUpdate = false
    @Volatile
    private var verificationPending = false

    @JvmStatic
    fun enablePush() {
        // apply updates the in-memory preference at once and writes to disk in the background, so
        // isPushEnabled sees the change right away.
        BaseApplication.appPreferences.edit().putBoolean(PREF_PUSH_ENABLED, true).apply()
    }

    @JvmStatic
    fun disablePush() {
        BaseApplication.appPreferences.edit().putBoolean(PREF_PUSH_ENABLED, false).apply()
    }

    /**
     * Defaults to false, so push stays off until enablePush has been called.
     */
    @JvmStatic
    fun isPushEnabled(): Boolean = BaseApplication.appPreferences.getBoolean(PREF_PUSH_ENABLED, false)

    /** The user can chat: a chat account, or an account the chat server knows by its token. */
    @JvmStatic
    fun isRegistered(context: Context): Boolean =
        ChatService.getInstance().currentUser != null || BaseApplication.appPreferences.getString("api_token", null) != null

    @JvmStatic
    fun getPushToken(): String? = pushToken

    @JvmStatic
    fun setPushToken(token: String?) {
        pushToken = token
    }

    @JvmStatic
    fun getActiveConversationId(): String? = activeConversationId

    @JvmStatic
    fun setActiveConversationId(id: String?) {
        // Empty and null ids are both stored as null, so either value clears the conversation on
        // screen.
        activeConversationId = if (id.isNullOrEmpty()) null else id
    }

    /** Shows [conversation] on screen: its notification goes away. */
    @JvmStatic
    fun updateConversationContext(context: Context?, conversation: ChatConversation?) {
        // Does nothing for a null conversation or a null id; a null context skips the dismissal.
        val id = conversation?.id ?: return
        if (context != null) FcmListenerService.dismissNotification(context, id)
    }

    @JvmStatic
    fun setPendingUpdate(pending: Boolean) {
        // A true set here is returned by the next hasPendingUpdate, which then resets it to false.
        pendingUpdate = pending
    }

    /** Whether a push came since the last look; looking clears it. */
    @JvmStatic
    fun hasPendingUpdate(): Boolean = pendingUpdate.also { pendingUpdate = false }

    @JvmStatic
    @Synchronized
    fun addMessage(conversationId: String?, text: String?) {
        // The first line of a conversation creates its list, and a null text is stored as an empty
        // line.
        messages.getOrPut(conversationId) { ArrayList() }.add(text.orEmpty())
    }

    /**
     * Returns a copy of the lines, so the caller's array does not change as more arrive; an
     * unknown id gives an empty array.
     */
    @JvmStatic
    @Synchronized
    fun getMessages(conversationId: String?): Array<String> = messages[conversationId].orEmpty().toTypedArray()

    @JvmStatic
    @Synchronized
    fun clearMessages(context: Context, conversationId: String?) {
        // Removes only the stored lines; the notification itself is not cancelled here.
        messages.remove(conversationId)
    }

    /**
     * True when any of the given conversations has stored lines, matched by id.
     */
    @JvmStatic
    @Synchronized
    fun hasNotifications(conversations: List<ChatConversation>): Boolean = conversations.any { messages.containsKey(it.id) }

    /** Takes down every chat notification. */
    @JvmStatic
    fun clearNotifications() {
        val context = BaseApplication.requireInstance()
        // The ids are copied while holding the lock, so the dismissals run without it.
        val ids = synchronized(this) { messages.keys.toList() }
        ids.forEach { FcmListenerService.dismissNotification(context, it ?: "") }
        NotificationManagerCompat.from(context).cancel(500)
    }

    @JvmStatic
    fun clearNotifications(context: Context, conversations: List<ChatConversation>) {
        // Only conversations that have stored lines are dismissed, and each check takes the lock
        // on its own.
        conversations.filter { synchronized(this) { messages.containsKey(it.id) } }
            .forEach { FcmListenerService.dismissNotification(context, it.id ?: "") }
    }

    /** The summary notification opens the chat list. */
    @JvmStatic
    fun isSummaryClickable(): Boolean = true

    /** A screen that shows chat listens to the bus; with [expectPush] pushes go to it instead of a notification. */
    @JvmStatic
    fun register(subscriber: Any, expectPush: Boolean) {
        NotificationEventBus.registerForPush(subscriber, expectPush)
    }

    @JvmStatic
    fun unregister(subscriber: Any, expectPush: Boolean) {
        NotificationEventBus.unregisterFromPush(subscriber, expectPush)
    }

    /**
     * This is the same call as register under another name.
     */
    @JvmStatic
    fun registerListener(subscriber: Any, expectPush: Boolean) = register(subscriber, expectPush)

    @JvmStatic
    fun unregisterListener(subscriber: Any, expectPush: Boolean) = unregister(subscriber, expectPush)

    /** The device token was sent; the server's verification push is awaited. */
    @JvmStatic
    fun setVerificationPending(pending: Boolean) {
        verificationPending = pending
    }

    @JvmStatic
    fun isVerificationPending(): Boolean = verificationPending

    /** The verification push did not confirm the device: push stays off, and the user is told; the notice opens chat. */
    @JvmStatic
    fun onVerificationFailed() {
        verificationPending = false
        disablePush()
        val context = BaseApplication.requireInstance()
        // The notice is posted under VERIFICATION_NOTIFICATION_ID, which is also the PendingIntent
        // request code. A later failure therefore replaces this notice, and FLAG_UPDATE_CURRENT
        // refreshes the intent's extras.
        val notification = NotificationCompat.Builder(context, "homespotter_chat")
            .setSmallIcon(R.drawable.logo_notification)
            .setContentTitle(context.getString(R.string.chat_title))
            .setContentText(context.getString(R.string.chat_push_verification_failed))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, VERIFICATION_NOTIFICATION_ID,
                Intent(context, ChatContainerActivity::class.java).putExtras(ChatContainerActivity.createArguments(null, true)),
                PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(VERIFICATION_NOTIFICATION_ID, notification)
    }
}
