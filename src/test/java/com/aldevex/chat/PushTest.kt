/*
 * Checks the push path through FcmListenerService. register() runs FcmRegisterDeviceTask, which
 * must report SUCCESS and leave a stored push token with verification pending. deliverLastPush
 * then turns the rule server's last recorded push for that token into a RemoteMessage and hands it
 * to the service. The first test confirms the verification push, sends a chat message from another
 * device, and follows the notification's content intent into ChatContainerActivity. The second
 * test sends a wrong verification token and two hand-built activity-feed payloads, then checks
 * each notification's target and that a later feed event does not change the first notification's
 * event.
 */
package com.aldevex.chat

import android.app.NotificationManager
import android.content.Context
import com.aldevex.BaseApplication
import com.aldevex.StandInRule
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.activityfeed.ui.ActivityFeedActivity
import com.aldevex.chat.push.FcmListenerService
import com.aldevex.chat.push.PushNotifications
import com.aldevex.chat.tasks.FcmRegisterDeviceTask
import com.aldevex.fragments.ChatMessageFragment
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The device token is registered with the stand-in and confirmed by its verification push; a
 * chat message, a failed verification and a feed event each show their notification, and tapping
 * the chat one opens its conversation.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule
    val standIn = StandInRule()

    private val app get() = BaseApplication.app
    /**
     * Shadow of the system NotificationManager. allNotifications lists every posted notification,
     * so the tests pick one out by group, ticker or extras rather than by position.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Created in setUp after login. The tests call onMessageReceived on it directly instead of
     * going through Firebase.
     */
    private lateinit var service: FcmListenerService

    @Before
    fun setUp() {
        resetChat()
        loginAs("dana", "dana-pass")
        service = Robolectric.buildService(FcmListenerService::class.java).create().get()
    }

    /** Hands the stand-in's last push for [token] to the service, as Firebase would on the device. */
    private fun deliverLastPush(token: String) {
        // last { } throws if the server recorded no push for this token, which fails the test at
        // this point.
        val push = standIn.server.state().pushes.last { it["token"] == token }
        @Suppress("UNCHECKED_CAST")
        val message = RemoteMessage.Builder(token).setData(push["data"] as Map<String, String>).build()
        onWorker { service.onMessageReceived(message) }
    }

    private fun register(): String {
        // Set inside the callback. If the callback never runs, it stays null and the assert below
        // fails against SUCCESS.
        var result: FcmRegisterDeviceTask.Result? = null
        onWorker {
            FcmRegisterDeviceTask.register(object : FcmRegisterDeviceTask.FcmRegisterCallback {
                override fun onResult(result2: FcmRegisterDeviceTask.Result, msg: String?) {
                    result = result2
                }
            }, true)
        }
        assertEquals(FcmRegisterDeviceTask.Result.SUCCESS, result)
        // The token the app saved during registration; !! fails the test if none was saved.
        return PushNotifications.getPushToken()!!
    }

    @Test
    fun aChatPushShowsItsNotificationAndOpensTheConversation() {
        val token = register()
        // Registration alone leaves push off until the verification push is delivered.
        assertTrue(PushNotifications.isVerificationPending())
        deliverLastPush(token)
        assertTrue(PushNotifications.isPushEnabled())
        assertFalse(PushNotifications.isVerificationPending())

        sendFromOtherDevice(standIn, "tok-marcus-trial-ended", "(208) 555-0141", "Coffee after the showing?")
        deliverLastPush(token)
        // Notifications in this group may have no ticker text. Requiring a ticker selects the one
        // carrying the message text.
        val chat = notifications.allNotifications.last { it.group == "key_notificationBundleId" && it.tickerText != null }
        assertEquals("Marcus Lee: Coffee after the showing?", chat.tickerText.toString())

        // savedIntent is the intent the PendingIntent would launch, so the test can start the
        // activity itself.
        val opened = shadowOf(chat.contentIntent).savedIntent
        assertEquals(ChatContainerActivity::class.java.name, opened.component!!.className)
        val controller = Robolectric.buildActivity(ChatContainerActivity::class.java, opened).setup()
        val activity = controller.get()
        // Waits until the conversation given to ChatMessageFragment under "conversations" has the
        // id named in the intent's "selectedConversation" extra.
        waitFor {
            (activity.supportFragmentManager.findFragmentByTag(ChatMessageFragment.TAG) as ChatMessageFragment?)
                ?.arguments?.getParcelable<com.aldevex.chat.models.ChatConversation>("conversations")?.id ==
                opened.getStringExtra("selectedConversation")
        }
        // Runs the activity through its full teardown before the test ends.
        controller.pause().stop().destroy()
    }

    @Test
    fun aFailedVerificationAndAFeedEventShowTheirNotifications() {
        register()
        // A token that does not match the registered one must leave push off and post the "could
        // not be turned on" notification.
        onWorker { service.onMessageReceived(RemoteMessage.Builder("x").addData("verification-token", "not-the-one").build()) }
        assertFalse(PushNotifications.isPushEnabled())
        val failed = notifications.allNotifications.first { it.extras.getString("android.text")?.contains("could not be turned on") == true }
        assertEquals(ChatContainerActivity::class.java.name, shadowOf(failed.contentIntent).savedIntent.component!!.className)

        // The server's first feed event, serialized with Gson, becomes the payload's "event"
        // string.
        val feedEvent = com.google.gson.Gson().toJson(standIn.server.state().feedEvents.first())
        // Called directly rather than in onWorker, so the test waits for the notification by its
        // title.
        service.onMessageReceived(RemoteMessage.Builder("x").setData(mapOf(
            "target" to "ACTIVITY_FEED", "event" to feedEvent, "title" to "New match", "body" to "A home matches your search")).build())
        waitFor { notifications.allNotifications.any { it.extras.getString("android.title") == "New match" } }
        val feed = notifications.allNotifications.first { it.extras.getString("android.title") == "New match" }
        assertEquals(ActivityFeedActivity::class.java.name, shadowOf(feed.contentIntent).savedIntent.component!!.className)

        // A second event keeps the first notification's own event.
        val events = standIn.server.state().feedEvents
        service.onMessageReceived(RemoteMessage.Builder("x").setData(mapOf(
            "target" to "ACTIVITY_FEED", "event" to com.google.gson.Gson().toJson(events[1]), "title" to "Price drop", "body" to "A saved home costs less")).build())
        waitFor { notifications.allNotifications.any { it.extras.getString("android.title") == "Price drop" } }
        // The first notification's content intent is read again after the second event; its
        // eventID must still be that of events[0].
        assertEquals(events[0]["eventID"], shadowOf(feed.contentIntent).savedIntent.getStringExtra("eventID"))
    }
}
