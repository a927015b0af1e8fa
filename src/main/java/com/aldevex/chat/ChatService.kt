/*
 * Keeps the chat state that the app's screens share in one lazily made instance. [ChatManager]
 * writes the server's answers into it: the contact list, the conversation list, the current user
 * and the on-boarding result. The screens read the cached copies, keep or drop single
 * conversations and mark messages read. The instance lock guards the lists, and the current user
 * and api token also go into the app's preferences, so they outlive the process.
 */
package com.aldevex.chat

import android.app.Activity
import android.content.Intent
import com.aldevex.BaseApplication
import com.aldevex.activities.ChatOnBoardingActivity
import com.aldevex.chat.exceptions.ChatAuthenticationException
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatParticipant
import com.aldevex.chat.on_boarding.models.OnBoardingAction
import com.aldevex.chat.on_boarding.models.OnBoardingConfig
import com.aldevex.chat.push.PushNotifications
import com.aldevex.search.HomeAnnotation
import com.google.gson.Gson

/**
 * The app's chat store: the chat user of this device (kept in the app's preferences), and the
 * conversations and contacts last loaded from the chat server by [ChatManager], the conversation
 * on screen, and a listing about to be shared.
 */
class ChatService private constructor() {

    /**
     * Used only to store the current user as JSON in the preferences.
     */
    private val gson = Gson()
    /**
     * null means not loaded yet, which [isReadyToChat] and [getCachedConversations] tell apart
     * from an empty list.
     */
    private var conversations: MutableList<ChatConversation>? = null
    private var contacts: List<ChatParticipant> = emptyList()
    private var activeConversation: ChatConversation? = null

    /** Stands for the user while on-boarding has no chat account yet. */
    var currentParticipant: ChatParticipant? = null

    /** The listing the user is sharing into a conversation, if any. */
    var sharedProperty: HomeAnnotation? = null

    var onBoardingConfig: OnBoardingConfig? = null

    /** The user's chat account; null until on-boarding or the chat server has named it. */
    var currentUser: ChatParticipant?
        get() = user ?: BaseApplication.appPreferences.getString(PREF_USER, null)
            ?.let { gson.fromJson(it, ChatParticipant::class.java) }?.also { user = it }
        set(value) {
            user = value
            // A null user writes a null string, which removes the stored user from the
            // preferences.
            BaseApplication.appPreferences.edit().putString(PREF_USER, value?.let { gson.toJson(it) }).apply()
        }
    private var user: ChatParticipant? = null

    /** The listing that a new message will carry. */
    val draftAnnotation: HomeAnnotation?
        get() = sharedProperty

    /** Chat can start once the user is known and the conversations have been loaded. */
    fun isReadyToChat(): Boolean = currentUser != null && conversations != null

    /** The conversations last loaded, or null before the first load. */
    @Synchronized
    fun getCachedConversations(): List<ChatConversation>? = conversations?.toList()

    @Synchronized
    fun setCachedConversations(loaded: List<ChatConversation>) {
        // The list is copied, so later saves and removals leave the caller's list alone; the
        // conversation objects themselves are shared.
        conversations = loaded.toMutableList()
    }

    /** The user's contacts on the chat server, as a new list each time. */
    @Synchronized
    fun getContacts(): MutableList<ChatParticipant> = ArrayList(contacts)

    @Synchronized
    fun setContacts(loaded: List<ChatParticipant>) {
        contacts = loaded
    }

    /** Up to five conversations the user wrote in last, newest first. */
    @Synchronized
    fun getRecentContacts(): List<ChatConversation> =
        conversations.orEmpty().sortedByDescending { it.lastMessageSentAt }.take(5)

    /**
     * A null id matches nothing.
     */
    @Synchronized
    fun getConversation(id: String?): ChatConversation? = conversations?.firstOrNull { id != null && it.id == id }

    /** The stored conversation with exactly these participants (the user aside), if any. */
    @Synchronized
    fun findConversation(participants: Set<ChatParticipant>): ChatConversation? {
        val user = currentUser
        // The current user is taken out before comparing, so {user, A} and {A} both find the
        // conversation whose recipients form the set {A}.
        val wanted = participants.filter { it != user }.toSet()
        return conversations?.firstOrNull { it.recipients.toSet() == wanted }
    }

    /** Keeps [conversation] among the loaded ones, in place of an older copy. */
    @Synchronized
    fun saveConversation(conversation: ChatConversation) {
        // Saving before the first load starts a list, and after that [isReadyToChat] no longer
        // waits for a load.
        val list = conversations ?: ArrayList<ChatConversation>().also { conversations = it }
        // An entry matches by identity or by an equal non-null id; a match is replaced where it
        // stands, and anything new goes to the front.
        val index = list.indexOfFirst { it === conversation || conversation.id != null && it.id == conversation.id }
        if (index >= 0) list[index] = conversation else list.add(0, conversation)
    }

    @Synchronized
    fun removeConversation(conversation: ChatConversation) {
        // Entries match as in [saveConversation]; before the first load there is nothing to
        // remove.
        conversations?.removeAll { it === conversation || conversation.id != null && it.id == conversation.id }
    }

    fun setActiveConversation(conversation: ChatConversation?) {
        activeConversation = conversation
    }

    /** Marks read the messages of the conversation on screen, or of every conversation when none is. */
    @Synchronized
    fun markAllRead() {
        // With a conversation on screen, its equal entries in the list and the on-screen object
        // itself are both marked, since they may be separate copies; with none on screen, every
        // loaded conversation is marked.
        val targets = activeConversation?.let { active -> conversations.orEmpty().filter { it == active } + active }
            ?: conversations.orEmpty()
        for (conversation in targets) {
            conversation.unreadMessageCount = 0
            conversation.messages.forEach { it.hasBeenRead = true }
        }
    }

    /** A chat push arrived: the conversation list is out of date. */
    fun onPushMessageReceived() {
        // Both the push module and the notifier are flagged, so the open conversation is told when
        // it next starts listening.
        PushNotifications.setPendingUpdate(true)
        ChatNotifier.getInstance().setUpdatePending(true)
    }

    /** On-boarding has made [profile] the user's chat account, signed in with [apiToken]. */
    fun completeOnBoarding(profile: ChatParticipant, apiToken: String?) {
        currentUser = profile
        currentParticipant = null
        // The token is stored under api_token, which [ChatManager] sends with every later request.
        BaseApplication.appPreferences.edit()
            .putString("api_token", apiToken)
            .putString("fullName", profile.displayName)
            .putBoolean("loggedIn", true)
            .putLong("dateLoggedIn", System.currentTimeMillis())
            .apply()
    }

    /** Forgets the chat account and everything loaded for it (another user signs in). */
    @Synchronized
    fun reset() {
        // Setting the user to null also removes the stored user; the api token in the preferences
        // and [onBoardingConfig] are left as they are.
        currentUser = null
        currentParticipant = null
        conversations = null
        contacts = emptyList()
        activeConversation = null
        sharedProperty = null
    }

    companion object {
        private const val PREF_USER = "chatUser"
        /**
         * The instance is made on first use through lazy, which synchronizes the creation by
         * default.
         */
        private val sharedInstance by lazy { ChatService() }
        private val localParticipant = ChatParticipant("local", "Assistant")

        @JvmStatic
        fun getInstance(): ChatService = sharedInstance

        @JvmStatic
        fun findConversation(id: String?): ChatConversation? = sharedInstance.getConversation(id)

        /** The app's own voice in conversations that never reach the server (on-boarding). */
        @JvmStatic
        fun getLocalParticipant(): ChatParticipant = localParticipant

        /**
         * The chat server refused the user: on-boarding signs in again (request 99, which the
         * chat screens answer).
         */
        @JvmStatic
        fun handleAuthenticationException(activity: Activity, exception: ChatAuthenticationException, allowCancellation: Boolean) {
            val intent = Intent(activity, ChatOnBoardingActivity::class.java)
            // On-boarding starts at the Login action, with the exception's message and the
            // cancellation choice passed as extras.
            intent.putExtras(ChatOnBoardingActivity.newActionArgs(OnBoardingAction.Login, exception.message, allowCancellation))
            activity.startActivityForResult(intent, 99)
        }

        @JvmStatic
        fun handleAuthenticationError(activity: Activity, exception: ChatAuthenticationException, allowCancellation: Boolean) {
            // Another name for [handleAuthenticationException], taking the same arguments.
            handleAuthenticationException(activity, exception, allowCancellation)
        }
    }
}
