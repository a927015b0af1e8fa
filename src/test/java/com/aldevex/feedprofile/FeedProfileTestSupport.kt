/*
 * Shared helpers for the feed and profile tests: one writes the preferences a signed-in agent
 * session leaves, one opens the main screen and replays a menu selection to capture the activity
 * it starts, and one searches a view tree.
 */
package com.aldevex.feedprofile

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.aldevex.BaseApplication
import com.aldevex.events.MenuSelectEvent
import com.aldevex.events.NotificationEventBus
import com.aldevex.shell.startMainScreen
import com.aldevex.shell.waitFor
import com.aldevex.views.NavigationMenuView
import org.robolectric.Shadows.shadowOf

/** The prefs an agent login leaves (SecurityManager): the seeded agent dana (2041), branded to herself. */
fun signInAsDana() {
    // commit rather than apply, so the values are on disk before the caller starts any screen.
    BaseApplication.appPreferences.edit()
        .putString("api_token", "tok-dana-trial")
        .putString("username", "dana")
        .putString("password", "dana-pass")
        .putString("agentId", "2041")
        .putString("mraAgentId", "2041")
        .putBoolean("loggedIn", true)
        .putBoolean("agentLoggedIn", true)
        // Without it the app's auto-logout (mraAutoLogoutTime) takes the login as 6 hours old.
        .putLong("dateLoggedIn", System.currentTimeMillis())
        .commit()
}

/** The main screen's navigation menu button, as a tap posts it; the intent of the activity it starts. */
fun tapMenu(button: NavigationMenuView.MenuButton): Intent? {
    val main = startMainScreen()
    NotificationEventBus.post(MenuSelectEvent(button))
    waitFor { true }
    // nextStartedActivity consumes the recorded intent; it is null when the button started no
    // activity.
    return shadowOf(main).nextStartedActivity
}

/** The first view under root (depth first) that matches. */
fun <T : View> View.find(match: (View) -> Boolean): T? {
    @Suppress("UNCHECKED_CAST")
    if (match(this)) return this as T
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).find<T>(match)?.let { return it }
        }
    }
    return null
}
