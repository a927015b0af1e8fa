/*
 * Drives the main screen through the event bus rather than a tap. The test posts an OpenUrlEvent
 * whose URL points at the rule's server and runs the main looper. It then reads the fragment
 * tagged "web" for its title resource and for the URL its WebView last loaded.
 */
package com.aldevex.shell

import android.os.Looper
import android.webkit.WebView
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.events.NotificationEventBus
import com.aldevex.events.OpenUrlEvent
import com.aldevex.fragments.WebPageFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An OpenUrlEvent on the main screen shows the page in a WebPageFragment. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun anOpenUrlEventShowsThePageInTheApp() {
        val activity = startMainScreen()
        val url = standIn.server.url() + "/app/terms"
        NotificationEventBus.post(OpenUrlEvent(url, R.string.web_page))
        // Work queued on the main thread runs only when the looper is idled, so without this the
        // fragment may not exist yet when it is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager.findFragmentByTag("web") as WebPageFragment
        assertEquals(R.string.web_page, fragment.titleResId)
        assertEquals(url, shadowOf(fragment.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
