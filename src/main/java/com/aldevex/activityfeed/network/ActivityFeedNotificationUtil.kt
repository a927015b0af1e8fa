/*
 * Manages activity feed push notifications: it gets the FCM token, registers or unregisters it
 * with the GraphQL API, syncs the feed notification preference, and turns incoming feed messages
 * into system notifications. Token registration starts in fetchFcmToken, whose listener compares
 * the new token with the one saved in preferences and starts at most one registerDeviceForPush job
 * at a time. A successful registration saves the token and a sent flag, then pulls server
 * preferences into the local setting that areNotificationsEnabled and the reminder checks read.
 * Network work runs in GlobalScope coroutines, and failures are logged rather than thrown.
 */
package com.aldevex.activityfeed.network

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentManager
import coil.Coil
import coil.request.GetRequestBuilder
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toDeferred
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.aldevex.BaseApplication
import com.aldevex.DeleteNotificationTokenMutation
import com.aldevex.GetNotificationPreferencesQuery
import com.aldevex.PushNotificationMutation
import com.aldevex.R
import com.aldevex.RegisterNotificationTokenMutation
import com.aldevex.UpdateAccountNotificationPreferencesMutation
import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.ui.ActivityFeedActivity
import com.aldevex.di.network.NetworkModule
import com.aldevex.fragments.SettingsBottomSheetFragment
import com.aldevex.livedata.NotificationChannelGroupStatus
import com.aldevex.livedata.NotificationStatus
import com.aldevex.feed.generateEvents
import com.aldevex.type.NotificationPreferenceInput
import com.aldevex.type.NotificationTokenInput
import com.aldevex.type.PushNotificationInput
import com.aldevex.type.PushNotificationTarget
import g.h.a.a.c
import g.h.a.a.f_2
import java.util.Random
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object ActivityFeedNotificationUtil {
    /**
     * Returns the object itself, so callers can reach the singleton through a property.
     */
    val instance: ActivityFeedNotificationUtil get() = this
    /**
     * In-memory record of the token handed to the current registration job; together with
     * registrationJob it stops a second registration for the same token while one is pending.
     */
    private var cachedToken: String? = null
    private var registrationJob: Job? = null
    /**
     * Read through .value by shouldShowReminder, where a null value counts as 0.
     */
    val feedLaunchedCount = f_2.b(BaseApplication.settingsPreferences, "feed_launched_count", 0)
    /**
     * Combined with feedLaunchedCount in shouldShowReminder and exposed to callers through
     * feedRemindedPreference.
     */
    private val feedNotificationsReminded = f_2.a(BaseApplication.settingsPreferences, "feed_notifications_reminded", false)
    /**
     * Read by shouldRemindAgain, where a null value counts as 0.
     */
    val reminderCount = f_2.b(BaseApplication.settingsPreferences, "ss_notification_reminder_count", 0)

    object EventTypes {
        // The same three type strings are sent on registration and preference updates, and are
        // also written out literally in retrieveNotificationPreferences, so a change here must be
        // made there too.
        private val eventTypes = listOf("ACTIVITY_FEED", "ACTIVITY_FEED_SAVED_SEARCH_CREATED", "ACTIVITY_FEED_SAVED_SEARCH_MATCH")
        @JvmStatic
        fun getEventTypes(): List<String> = eventTypes
    }

    /**
     * Used to open system settings directly on a disabled feed channel. It returns a result only
     * when the app is enabled and the feed group is absent or enabled. It then gives the id of the
     * first disabled channel in that group, or null if the group is missing or every channel is
     * on.
     */
    private fun getChannelId(status: NotificationStatus): String? {
        if (status.appEnabled) {
            val group = findFeedGroup(status)
            if (group?.enabled != false) {
                return findFeedGroup(status)?.channelStatuses?.firstOrNull { !it.enabled }?.id
            }
        }
        return null
    }

    private fun findFeedGroup(status: NotificationStatus): NotificationChannelGroupStatus? {
       return status.groups.firstOrNull { it.id == "activity_feed_group" }
    }

    /**
     * Removes the sent flag but leaves the saved token value in place.
     */
    @JvmStatic
    fun clearTokenSentFlag() {
        saveTokenSentFlag(false)
    }

    @JvmStatic
    fun clearStoredToken() {
        // Removes only the saved token value; the sent flag kept by saveTokenSentFlag is left as
        // it is.
        BaseApplication.preferences.edit().remove("tokenValueSentToActivityFeedServer").apply()
    }

    // True when the app, the feed channel group (if present) with all its channels, and the feed setting are all enabled
    private fun areNotificationsEnabled(): Boolean {
        val status = BaseApplication.app.notificationStatus.value
        // A status that has not been published yet (null) counts as disabled.
        if (status != null && status.appEnabled) {
            val group = findFeedGroup(status)
            // A missing feed group counts as enabled, because its channels are created only when
            // the first feed message arrives.
            val feedChannelsEnabled = group == null || (group.enabled && group.channelStatuses.all { it.enabled })
            if (feedChannelsEnabled) {
                val resources = BaseApplication.app.resources
                return getNotificationsSetting(resources).t()
            }
        }
        return false
    }

    @JvmStatic
    fun getEventFromIntent(intent: Intent): FeedEvent? {
        // No "event" extra gives null, while a malformed one still gives the fallback event from
        // parseEvent.
        intent.getStringExtra("event")?.let {
            return parseEvent(it)
        }
        return null
    }

    /**
     * Never throws: any decoding failure returns a placeholder event with a ViewListing action, a
     * fresh random UUID as eventID, and the other fields null or 0.
     */
    private fun parseEvent(rawEvent: String): FeedEvent {
        try {
            return NetworkModule.jsonConfig.decodeFromString(FeedEvent.serializer(), rawEvent)
        }
        catch(e: Exception) {
            return FeedEvent(FeedAction.ViewListing(), null, null, null, null, null, UUID.randomUUID().toString(), null, null, null, null, null, 0, null)
        }
    }

    /**
     * Fires a PushNotificationMutation with a fixed payload and logs either the response or the
     * exception.
     */
    @JvmStatic
    fun pushTestNotification() {
        GlobalScope.launch {
            try {
                val feedEvent = generateEvents(1).first().copy(title = "Listing saved", eventID = "e49a7600-a113-11ea-8080-800037dbb82b", caption = "Alex saved 100 Sample Street, Exampleville")
                val stringEvent = NetworkModule.jsonConfig.encodeToString(FeedEvent.serializer(), feedEvent)
                val mutation = PushNotificationMutation(PushNotificationInput(accountId = Input.fromNullable("283"),
                        `data` = Input.fromNullable("{\"eventID\":\"85a8d380-e7cc-11ea-8080-8001743e261b\",\"action\":{\"type\":\"viewListingsList\",\"listingsList\":{\"ids\":[\"15876971\",\"15259775\",\"15903407\",\"15860807\",\"16026216\",\"14778004\"],\"title\":\"New listings\"}},\"timestamp\":1598473303746}"),
                        target = Input.fromNullable(PushNotificationTarget.ACTIVITY_FEED_SAVED_SEARCH_MATCH),
                        title = Input.fromNullable("New listings")))

                val result = BaseApplication.app.apolloClient.mutate(mutation).toDeferred().await()
                Timber.d(result.toString())
            }
            catch(e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Handles the result of the FCM instance-id request. A failed task or null result is logged
     * and ends here, so auto-init is then left unchanged. A new token differing from the stored
     * one clears the sent flag and is registered, unless a registration job is already active or
     * the same token is already cached.
     */
    private object TokenRegistrationListener: OnCompleteListener<InstanceIdResult> {
        override fun onComplete(task: Task<InstanceIdResult>) {
            if (!task.isSuccessful || task.result == null) {
                Timber.w(task.exception, "getInstanceId failed")
                return
            }
            val token = task.result?.token
            token?.let {
                Timber.d("Activity Feed Notifications: registerDeviceForAFPushNotifications. Token: $token")
                val storedToken = getStoredToken()

                // An unchanged token needs no work, because the stored value is written only after
                // a successful registration.
                if (storedToken != token) {
                    if (storedToken != null) {
                        Timber.d("Activity Feed Notifications: Previous token exits, clearing. Token: $token")
                        clearTokenSentFlag()
                    }

                    // If a job is still active for a different token, this token is skipped rather
                    // than queued, and it is registered on a later fetch.
                    if (token != getCachedToken()) {
                        if (getRegistrationJob()?.isActive != true) {
                            setCachedToken(token)
                            setRegistrationJob( registerDeviceForPush(token))
                        }
                    }
                }
            }
            // Turn FCM auto-init on if it is off
            if(!FirebaseMessaging.getInstance().isAutoInitEnabled) {
                 FirebaseMessaging.getInstance().isAutoInitEnabled = true
            }
        }
    }

    /**
     * Entry point for token registration; the actual work happens later in
     * TokenRegistrationListener when the instance-id task completes.
     */
    @JvmStatic
    fun fetchFcmToken() {
        val firebaseIid = FirebaseInstanceId.getInstance(BaseApplication.app.fcmInstance)
        firebaseIid.instanceId.addOnCompleteListener(TokenRegistrationListener)
    }

    /**
     * Writing true stores the key, while false removes it, so an absent key means the token has
     * not been sent.
     */
    private fun saveTokenSentFlag(tokenSent: Boolean) {
        val edit: SharedPreferences.Editor? = BaseApplication.preferences.edit()
        if (edit != null) {
            if (tokenSent) {
                edit.putBoolean("tokenSentToActivityFeedServer", true)
            }
            else {
                edit.remove("tokenSentToActivityFeedServer")
            }
            edit.apply()
        }
    }

    /**
     * Example: with notifications off, three or more feed launches, and the reminded flag not
     * true, this returns true. Two launches give false.
     */
    fun shouldShowReminder(): Boolean {
        return !areNotificationsEnabled() && (feedLaunchedCount.value ?: 0) >= 3 && feedNotificationsReminded.value != true
    }

    /**
     * Allows a repeat reminder while fewer than three have been shown, meaning counts 0, 1 and 2,
     * and only while notifications stay disabled.
     */
    fun shouldRemindAgain(): Boolean {
        return !areNotificationsEnabled() && (reminderCount.value ?: 0) < 3
    }

    fun getStoredToken(): String? {
        val preferences = BaseApplication.preferences
        return preferences.getString("tokenValueSentToActivityFeedServer", null)
    }

    fun saveStoredToken(token: String) {
        BaseApplication.preferences.edit().putString("tokenValueSentToActivityFeedServer", token).apply()
    }

    /**
     * Runs on the IO dispatcher and returns at once; the outcome is visible only through the log
     * and the sent flag.
     */
    fun unregisterDeviceForPush(token: String) {
        Timber.d("Activity Feed Notifications: Start unregister. Token: $token.")
        GlobalScope.launch(Dispatchers.IO) {
            try {
               val mutation = DeleteNotificationTokenMutation(token)
               val response = BaseApplication.app.apolloClient.mutate(mutation).toDeferred().await()
                // Success needs both an error-free response and a non-null token echoed back. Only
                // then is the sent flag cleared, and the stored token value is kept.
                if (!response.hasErrors() && response.data()?.deleteNotificationToken?.notificationToken != null) {
                    Timber.i("Activity Feed Notifications: Successfully unregistered FCM token with Activity Feed API. Token: $token")
                    clearTokenSentFlag()
                } else {
                    Timber.d("Activity Feed Notifications: Failed to unregister FCM token with Activity Feed API. Token: $token")
                }
            } catch (error: Exception) {
                Timber.e(error)
            }
        }
    }

    /**
     * Sends one mutation that enables or disables all three feed event types together. Errors are
     * only logged, and the local setting is not changed here.
     */
    fun updateFeedNotificationPreference(enabled: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val mutation = UpdateAccountNotificationPreferencesMutation(
                        input = NotificationPreferenceInput(notificationTypes = Input.fromNullable(EventTypes.getEventTypes()), enabled = enabled))
                val response = BaseApplication.app.apolloClient.mutate(mutation).toDeferred().await()
                response.errors()?.forEach { Timber.d("Activity Feed Notifications:Error while updating feed notification preference: ${it.message()}") }
            } catch (error: Exception) {
                Timber.e(error,"Activity Feed Notifications:Error while updating feed notification preference")
            }
        }
    }

    /**
     * Does nothing when data has no "event" entry. Otherwise it ensures the channel exists and
     * then builds the notification in a coroutine, because loading the image suspends. Title, body
     * and image come from the notification payload first and fall back to the data map.
     */
    fun handleFeedMessage(context: Context, remoteMessage: RemoteMessage, data: Map<String, String>) {
        try {
            var rawEvent: String? = null
            if (data.containsKey("event")) {
                rawEvent = data["event"]
            }
            rawEvent?.let {
                Timber.d("Activity Feed Notifications: RawEvent: $it")
                val feedEvent = parseEvent(it)
                Timber.d("Activity Feed Notifications: Event: $feedEvent")

                val notification = remoteMessage.notification
                // The channel must exist before notify on Android O and later, or the notification
                // is not shown.
                createNotificationChannels(context)
                GlobalScope.launch {
                    val imageUrl = notification?.imageUrl?.toString() ?: data["image"]
                    var bitmap: Bitmap? = null
                    // The bitmap stays null when no image URL is given or loading yields no
                    // drawable, and the notification then keeps the big-text style.
                    if (imageUrl != null && imageUrl.isNotBlank()) {
                        val request = GetRequestBuilder(context)
                                .data(imageUrl)
                                .build()

                        val result = Coil.imageLoader(context).execute(request)
                        bitmap = result.drawable?.toBitmap()
                    }

                    val title = notification?.title ?: data["title"]
                    val body = notification?.body ?: data["body"]

                    val resultIntent = Intent(context, ActivityFeedActivity::class.java)
                    resultIntent.putExtra("eventID", feedEvent.eventID)
                    val stackBuilder = TaskStackBuilder.create(context)
                    stackBuilder.addNextIntent(resultIntent)
                    // Using the event id's hash lets a repeated event replace its earlier
                    // notification. A missing eventID gets a random id, so those notifications
                    // never replace one another.
                    val notificationId = feedEvent.eventID?.hashCode() ?: Random().nextInt()
                    // The request code follows the notification id, so each event keeps its own
                    // PendingIntent and eventID extra.
                    val pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)

                    // The channel id must match the one created in createNotificationChannels.
                    val builder = NotificationCompat.Builder(context, "activity_feed_other").apply {
                        setSmallIcon(R.drawable.ic_notification_small)
                        setContentTitle(title)
                        setContentText(body)
                        priority = NotificationCompat.PRIORITY_DEFAULT
                        setStyle(NotificationCompat.BigTextStyle().bigText(body))
                        color = ContextCompat.getColor(context, R.color.primary_color)
                        setContentIntent(pendingIntent)
                        setAutoCancel(true)
                    }
                    // A loaded image replaces the big-text style set above, so the body then shows
                    // only as the collapsed content text.
                    bitmap?.let {
                        val bigPicture = NotificationCompat.BigPictureStyle()
                        bigPicture.bigPicture(it)
                        builder.setStyle(bigPicture)
                    }

                    NotificationManagerCompat.from(context).apply {
                        notify(notificationId, builder.build())
                    }
                }
            }

        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Does nothing below API 26. The group is registered before the channel that names it, and the
     * ids used here are the ones findFeedGroup and handleFeedMessage depend on.
     */
    fun createNotificationChannels(context: Context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = context.getString(R.string.activity_feed_notification_channel_title)
            val id = "activity_feed_other"
            val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = context.getString(R.string.activity_feed_notification_channel_description)
                setGroup("activity_feed_group")
            }
            // Register the channel with the system
            val notificationManager: NotificationManager? = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.createNotificationChannelGroup(NotificationChannelGroup("activity_feed_group", context.getString(R.string.activity_feed_notification_group_title)))
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Returns the builder without showing it, so the caller must call show. The positive button
     * first checks the in-app feed setting. If that is off, it opens the settings bottom sheet;
     * otherwise it sends the user to system notification settings.
     */
    fun buildEnableNotificationsDialog(context: Context, fragmentManager: FragmentManager): MaterialAlertDialogBuilder {
       return MaterialAlertDialogBuilder(context).setView(R.layout.dialog_feed_enable_notifications).setPositiveButton(R.string.activity_feed_enable_notifications_positive, object: DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                val appSettingsEnabled = getNotificationsSetting(BaseApplication.app.resources).t()
                if (!appSettingsEnabled) {
                    SettingsBottomSheetFragment().show(fragmentManager, "settings_dialog")
                }
                else {
                    val intent =
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra(Settings.EXTRA_APP_PACKAGE, BaseApplication.app.packageName).apply {
                                            // On O and later, the channel extra is added only when
                                            // getChannelId finds a disabled feed channel, so the
                                            // settings page opens on that channel; otherwise it
                                            // opens the app's general page.
                                            BaseApplication.app.notificationStatus.value?.let { status ->
                                                val channelId = getChannelId(status)
                                                channelId?.let {
                                                    putExtra(Settings.EXTRA_CHANNEL_ID, it)
                                                }
                                            }
                                        }

                            }
                            else {
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:${BaseApplication.app.packageName}"))
                            }
                    context.startActivity(intent)
                }
           }}
        )
    }

    /**
     * Returns the launched job so the listener can store it and skip new registrations while it is
     * active. The timezone sent is the device default zone id at the moment the job runs.
     */
    fun registerDeviceForPush(token: String): Job {
        Timber.d("Activity Feed Notifications: Start register. Token: $token.")
        val preferences = BaseApplication.app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                val zone = TimeZone.getDefault()
                val timezone = zone.id
                val deviceId = preferences.getString("deviceId", "") ?: ""
                val mutation = RegisterNotificationTokenMutation(NotificationTokenInput(deviceId = deviceId, environment = "prod", token=token, platform = "Android",
                        timezone = Input.fromNullable(timezone), supportedNotificationTypes = EventTypes.getEventTypes()))
                val response = BaseApplication.app.apolloClient.mutate(mutation).toDeferred().await()
                // Only a fully successful response saves the sent flag and the token. That stored
                // token is what later stops the listener from registering the same token again.
                if (!response.hasErrors() && response.data()?.setNotificationTokenDetails?.notificationToken != null) {
                    Timber.i("Activity Feed Notifications: Successfully registered FCM token with Activity Feed API. DeviceId: $deviceId. Token: $token. Timezone: $timezone")
                    saveTokenSentFlag(true)
                    saveStoredToken(token)
                    // Preferences are fetched only after the token is registered, so the local
                    // setting then matches the server.
                    retrieveNotificationPreferences()
                } else {
                    Timber.d("Activity Feed Notifications: Failed to register FCM token with Activity Feed API. DeviceId: $deviceId. Token: $token. Timezone: $timezone")
                    response.errors()?.forEach { Timber.d(it.message()) }
                }
            } catch (error: Exception) {
                Timber.e(error, "Activity Feed Notifications: Failed to register FCM token with Activity Feed API. DeviceId: Token: $token.")
            }
        }
    }

    /**
     * The response is applied on the main thread. For each of the three feed types, the local
     * setting takes that type's enabled value when it differs. A null enabled skips the entry, and
     * because all three types share one setting, the last differing non-null value wins.
     */
    fun retrieveNotificationPreferences() {
       GlobalScope.launch(Dispatchers.IO) {
           try {
               val query = GetNotificationPreferencesQuery()
               val response = BaseApplication.app.apolloClient.query(query).toDeferred().await()
               response.errors()?.forEach { Timber.d("Activity Feed Notifications:Error while retrieving feed notification preference: ${it.message()}") }
               withContext(Dispatchers.Main) {
                   val notificationPrefs = response.data()?.agent?.account?.notificationPreferences?.filterNotNull()
                   notificationPrefs?.forEach {
                       if (it.notificationType == "ACTIVITY_FEED" || it.notificationType == "ACTIVITY_FEED_SAVED_SEARCH_CREATED"  || it.notificationType == "ACTIVITY_FEED_SAVED_SEARCH_MATCH") {
                           val savedNotificationPrefs = getNotificationsSetting(BaseApplication.appResources)
                           if (savedNotificationPrefs.value != it.enabled) {
                               savedNotificationPrefs.value = it.enabled ?: return@forEach
                           }
                       }
                   }
               }
           } catch (error: Exception) {
               Timber.e(error, "Activity Feed Notifications:Error while retrieving notification preferences")
           }
       }
    }

    /**
     * The key comes from the string resource and the default from the bool resource, so every
     * caller reads the same stored setting.
     */
    fun getNotificationsSetting(resources: Resources): c<Boolean> {
        val preferences = BaseApplication.settingsPreferences
        val notificationsKey = resources.getString( R.string.settings_notifications_activity_key )
        return f_2.a( preferences,  notificationsKey, resources.getBoolean( R.bool.settings_notifications_activity_default ) )

    }

    /**
     * Exposes the private reminded preference to callers, for example so they can mark the
     * reminder as shown.
     */
    val feedRemindedPreference: c<Boolean> get() = feedNotificationsReminded

    /**
     * These accessors give TokenRegistrationListener access to registrationJob and cachedToken,
     * which hold no value across process restarts.
     */
    fun getRegistrationJob(): Job? {
        return registrationJob
    }

    fun getCachedToken(): String? {
       return cachedToken
    }

    fun setRegistrationJob(job: Job?) {
        registrationJob = job
    }

    fun setCachedToken(token: String?) {
        cachedToken = token
    }
}
