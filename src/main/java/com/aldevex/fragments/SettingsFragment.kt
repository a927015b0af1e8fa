/*
 * Builds the settings screen from an XML resource stored under the APP_PREFS preferences name,
 * themed through an overridden context. When the activity feed is enabled, the activity switch is
 * kept in sync both ways: user toggles go to ActivityFeedNotificationUtil, and its LiveData
 * setting is pushed back into the switch. On API 29 and above a changed dark-mode value is applied
 * after leaving the screen; below that the Appearance category is hidden.
 */
package com.aldevex.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.LiveData
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import g.h.a.a.d

class SettingsFragment : PreferenceFragmentCompat() {

    private val notificationsActivityFeed: LiveData<Boolean> by lazy {
        ActivityFeedNotificationUtil.getNotificationsSetting(resources)
    }

    /**
     * Lazy caches whatever it first finds, so reading it before setPreferencesFromResource would
     * keep null.
     */
    private val notificationFeedPreference: SwitchPreferenceCompat? by lazy {
        findPreference(getString(R.string.settings_notifications_activity_key))
    }

    private val nightModePreference: LiveData<String> by lazy {
        BaseApplication.preferences.d(
                getString(R.string.settings_appearance_dark_mode_key),
                getString(R.string.settings_appearance_dark_mode_default_value)
        )
    }

    /**
     * Each call returns a new wrapper, so preferences inflated through it take the preferences
     * theme.
     */
    override fun getContext(): Context {
        val contextThemeWrapper = ContextThemeWrapper(super.getContext(), R.style.Material_AppTheme_Preferences)
        return contextThemeWrapper
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (ActivityFeedViewModel.isEnabled) {
            notificationFeedPreference?.isVisible = true
            findPreference<PreferenceCategory>(getString(R.string.settings_notifications_key))?.isVisible = true
            val activityPreference = findPreference<SwitchPreferenceCompat>(getString(R.string.settings_notifications_activity_key))
            activityPreference?.onPreferenceChangeListener = NotificationToggleListener

            notificationsActivityFeed.observe(viewLifecycleOwner) {
                // Writes the switch only when it differs from the stored setting.
                if (activityPreference?.isChecked != it) {
                    activityPreference?.isChecked = it
                }
            }

            ActivityFeedNotificationUtil.retrieveNotificationPreferences()
        }

        if (Build.VERSION.SDK_INT >= 29) {
            nightModePreference.observe(viewLifecycleOwner) {
                // Null or non-numeric values are ignored; a stored "2", for example, becomes 2 and
                // is applied only if it differs from the current default mode.
                val mode = it?.toIntOrNull() ?: return@observe

                if (mode != AppCompatDelegate.getDefaultNightMode()) {
                    // Leave the settings screen before applying the new night mode
                    activity?.onBackPressed()

                    AppCompatDelegate.setDefaultNightMode(mode)
                }
            }
        } else {
            // Below API 29 the Appearance category is hidden
            findPreference<PreferenceCategory>(
                    getString(R.string.settings_appearance_key))?.isVisible = false
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must be set before inflating so the preferences read and persist their values in that
        // file.
        preferenceManager.sharedPreferencesName = "APP_PREFS"
        setPreferencesFromResource(R.xml.settings, rootKey)

        notificationsActivityFeed.value?.let {
            notificationFeedPreference?.isChecked = it
        }
    }

    private object NotificationToggleListener : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
            (newValue as? Boolean)?.let {
                ActivityFeedNotificationUtil.updateFeedNotificationPreference(it)
            }

            // Returning true lets the switch persist the new value; non-Boolean values are simply
            // not forwarded.
            return true
        }
    }
}
