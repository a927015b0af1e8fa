/*
 * Tests start-up: SplashActivity asks for StartupService, which the device would start; here
 * startRequestedService starts it by hand. When the service succeeds against the StandInRule
 * server, the main activity is started and the splash finishes. With the server stopped, an error
 * dialog appears and its negative button retries. The deep link tests check that a listing link is
 * posted on the bus as an AnnotationEvent and that a launch link is held until consumed.
 */
package com.aldevex.shell

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.StartupService
import com.aldevex.activities.SplashActivity
import com.aldevex.events.AnnotationEvent
import com.aldevex.events.NotificationEventBus
import com.aldevex.maps.MapProvider
import com.aldevex.models.DeepLink
import com.aldevex.util.DeepLinkNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer

/**
 * The splash starts the start-up service, whose outcome from the stand-in opens the main
 * screen; with the server down the error dialog offers a retry; a deep link opens its target.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * A getter, so the current application is read on every use.
     */
    private val app get() = BaseApplication.app

    /** Starts the service the app asked for, as the device would. */
    private fun startRequestedService() {
        // nextStartedService removes the request from the queue; checking its class first makes
        // sure the service built next is the one the app asked for. startCommand(0, 1) passes
        // flags 0 and start id 1.
        val intent = shadowOf(app).nextStartedService
        assertEquals(StartupService::class.java.name, intent.component!!.className)
        Robolectric.buildService(StartupService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun splashOpensTheMainScreenOnceStartUpIsDone() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Setting up the splash has stored a device id, which the server's launch record must
        // carry.
        val deviceId = BaseApplication.appPreferences.getString("deviceId", null)!!
        startRequestedService()

        // peek leaves the intent in place, so nextStartedActivity reads that same intent right
        // after.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MapProvider.getMainActivityClass().name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertEquals(deviceId, standIn.server.state().launches.last()["deviceId"])
    }

    @Test
    fun withTheServerDownTheErrorDialogRetriesOnceItIsUp() {
        // The port is kept so a new server can be started at the same address for the retry.
        val port = standIn.server.port()
        standIn.server.stop()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        startRequestedService()

        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.startup_server_error), shadowOf(dialog).message)
        // While the server is down no activity is started.
        assertNull(shadowOf(app).peekNextStartedActivity())

        // The new server is stopped in finally so a failed assertion does not leave it running.
        val server = StandInServer.start(port)
        try {
            // The negative button retries: it asks for the service again, which is why the service
            // is started by hand a second time.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            startRequestedService()
            waitFor { shadowOf(app).peekNextStartedActivity() != null }
            assertEquals(MapProvider.getMainActivityClass().name, shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aListingLinkIsLookedUpAndHandedOn() {
        var event: AnnotationEvent? = null
        val subscriber = object {
            @Suppress("unused")
            fun onEventMainThread(e: AnnotationEvent) {
                event = e
            }
        }
        NotificationEventBus.register(subscriber)
        try {
            // A Pending listing: the lookup is by id alone, whatever the listing's status.
            DeepLinkNavigator.navigate(Uri.parse("aldevex://listing/3100103"), false)
            // The subscriber's method runs on the main thread, so the looper must run before the
            // event arrives.
            waitFor { event != null }
            assertEquals(AnnotationEvent.Type.DeepLink, event!!.type)
            assertEquals("3100103", event!!.annotation.listingKey)
        } finally {
            NotificationEventBus.unregister(subscriber)
        }
    }

    @Test
    fun aLaunchLinkWaitsForTheMainScreen() {
        // Launching the splash with the tutorial link leaves it pending rather than opening it.
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("aldevex://tutorial"))).setup()
        val link = DeepLinkNavigator.consumePendingLink()
        assertEquals(DeepLink.PathType.Tutorial, link!!.pathType)
        // Consuming clears the pending link, so a second call gives null.
        assertNull(DeepLinkNavigator.consumePendingLink())
        // An unknown path gives no link; a menu link's value is its last path segment.
        assertNull(DeepLink.fromUri(Uri.parse("https://example.com/unknown/1")))
        assertEquals("NAME", DeepLink.fromUri(Uri.parse("https://example.com/menu/NAME"))!!.value)
    }
}
