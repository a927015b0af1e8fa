/*
 * Helpers for the map tests: one starts the main screen and waits for its first markers, one
 * clicks a visible button by its text, and one returns the map footer.
 */
package com.aldevex.map

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.aldevex.R
import com.aldevex.activities.MapActivity
import com.aldevex.shell.startMainScreen
import com.aldevex.shell.waitFor

/** The main screen as the app starts it, once its first search has put markers on the map. */
fun mapScreenWithResults(): MapActivity {
    val screen = startMainScreen() as MapActivity
    // The && order matters: getGoogleMap is read with !! only after isMapReady holds.
    waitFor { screen.mapFragment.isMapReady() && screen.mapFragment.getGoogleMap()!!.markers.isNotEmpty() }
    return screen
}

/** Taps the shown button with this text in the view group (the footer, a menu). */
fun ViewGroup.tap(text: String) {
    (0 until childCount).map { getChildAt(it) }
        .first { it is Button && it.visibility == View.VISIBLE && it.text.toString() == text }
        .performClick()
}

fun MapActivity.footer(): ViewGroup = findViewById(R.id.map_footer)
