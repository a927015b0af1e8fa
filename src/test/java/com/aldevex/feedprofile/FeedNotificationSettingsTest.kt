/*
 * Checks that opening the feed registers this device's push token on the StandInRule's server and
 * takes the account's notification setting from there, and that the settings sheet writes the
 * switch back and reads it again. Local state is seeded first: signInAsDana, the in-app setting
 * off, and the launch counter at two. The test then passes through the reminder dialog, a settings
 * sheet under the feed fragment's child manager, and a second sheet. Each step is checked both in
 * the server's preferences, through serverPreferences, and in the local flag under the same key.
 */
package com.aldevex.feedprofile

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.SwitchPreferenceCompat
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.ui.ActivityFeedActivity
import com.aldevex.fragments.SettingsBottomSheetFragment
import com.aldevex.fragments.SettingsFragment
import com.aldevex.shell.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The feed's push token and notification setting. The third opening of the feed with its
 * notifications off reminds the agent; the reminder leads to the settings, whose switch is kept by
 * the stand-in's GraphQL notification preferences and read back from there.
 */
@RunWith(RobolectricTestRunner::class)
class FeedNotificationSettingsTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Getters rather than stored values, so each access reads the application set up for the
     * current test.
     */
    private val app get() = BaseApplication.app
    private val key get() = app.getString(R.string.settings_notifications_activity_key)

    /** The stand-in's feed preferences of dana's account, by type. */
    private fun serverPreferences(): Map<Any?, Any?> = synchronized(standIn.server.state()) {
        @Suppress("UNCHECKED_CAST")
        (standIn.server.state().accountByUsername("dana")!!["notificationPreferences"] as List<Map<String, Any?>>)
            .associate { it["notificationType"] to it["enabled"] }
    }

    @Test
    fun theFeedSettingIsKeptByTheServerAndReadBack() {
        signInAsDana()
        BaseApplication.settingsPreferences.edit().putBoolean(key, false).commit()
        // The feed was opened twice before (the app's launch counter keeps its count in memory too).
        ActivityFeedNotificationUtil.feedLaunchedCount.value = 2
        val feed = Robolectric.buildActivity(ActivityFeedActivity::class.java,
            Intent(app, ActivityFeedActivity::class.java)).setup().get()

        // The feed registered this device's token for the account, then took the account's setting (on).
        waitFor { BaseApplication.preferences.getString("tokenValueSentToActivityFeedServer", null) != null }
        val token = BaseApplication.preferences.getString("tokenValueSentToActivityFeedServer", null)
        // Exactly one device row for account 301 must carry the token saved locally; a second
        // registration would make the list longer.
        assertEquals(listOf(token), synchronized(standIn.server.state()) {
            standIn.server.state().devices.filter { it["accountId"] == 301L }.map { it["token"] }
        })
        // With false as the default, the wait ends only once true has actually been stored from
        // the server's value.
        waitFor { BaseApplication.settingsPreferences.getBoolean(key, false) }

        // The reminder's "turn on" opens the settings while the in-app setting is off.
        BaseApplication.settingsPreferences.edit().putBoolean(key, false).commit()
        val reminder = ShadowDialog.getLatestDialog() as AlertDialog
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val feedFragment = (feed.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        waitFor { feedFragment.childFragmentManager.findFragmentByTag("settings_dialog") != null }
        // A var, because the second sheet brings a new switch instance.
        var switch = activitySwitch(feedFragment.childFragmentManager.findFragmentByTag("settings_dialog") as SettingsBottomSheetFragment)

        // The account's setting (on) comes from the server; the agent turns it off.
        waitFor { switch.isChecked }
        switch.performClick()
        // Every type for the account must read false on the server, not only one of them.
        waitFor { serverPreferences().values.all { it == false } }
        // The default true makes this pass only when false is actually stored.
        assertFalse(BaseApplication.settingsPreferences.getBoolean(key, true))

        // Stored on again here, the setting is read back from the server when the settings open.
        BaseApplication.settingsPreferences.edit().putBoolean(key, true).commit()
        SettingsBottomSheetFragment().show(feedFragment.childFragmentManager, "settings_again")
        waitFor { feedFragment.childFragmentManager.findFragmentByTag("settings_again")?.isResumed == true }
        switch = activitySwitch(feedFragment.childFragmentManager.findFragmentByTag("settings_again") as SettingsBottomSheetFragment)
        // Both the switch and the stored flag must turn false, which only the server's value can
        // cause after true was stored above.
        waitFor { !switch.isChecked && !BaseApplication.settingsPreferences.getBoolean(key, true) }
    }

    private fun activitySwitch(sheet: SettingsBottomSheetFragment): SwitchPreferenceCompat {
        // The settings fragment is nested in the sheet's child manager, and its preferences are
        // looked up only once it has resumed.
        waitFor { sheet.childFragmentManager.findFragmentById(R.id.settings_fragment)?.isResumed == true }
        val settings = sheet.childFragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment
        return settings.findPreference(key)!!
    }
}
