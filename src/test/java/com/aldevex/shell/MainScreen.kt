/*
 * Helpers shared by the shell tests: one starts and resumes the activity that MapProvider names as
 * the main screen, and one polls the main looper until a condition holds.
 */
package com.aldevex.shell

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.aldevex.BaseApplication
import com.aldevex.maps.MapProvider
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The main screen as the start opens it (MapProvider's main activity), resumed. */
@Suppress("UNCHECKED_CAST")
fun startMainScreen(): FragmentActivity =
    Robolectric.buildActivity(MapProvider.getMainActivityClass() as Class<FragmentActivity>, MapProvider.getMainActivityIntent(BaseApplication.app))
        .setup().get()

/** Runs the main looper until the condition holds (background work and server calls included). */
fun waitFor(condition: () -> Boolean) {
    // The limit is 10 seconds of real time; idle() runs only tasks already due, not tasks delayed
    // to later.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue("timed out", condition())
}
