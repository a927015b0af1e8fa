/*
 * Shared base for the app's activities that ties lifecycle callbacks to login checks,
 * agent-branding refreshes, event-bus registration, orientation locking, alerts and an in-app
 * review flow. onCreate refreshes the tablet flag and orientation before super.onCreate, then
 * subscribes to the review view model's two streams. onStart sets the started flag, which
 * showAlert requires before it shows anything, and onStop clears it. onResume registers with
 * NotificationEventBus so onEvent can open web pages, and onPause unregisters and dismisses the
 * current alert.
 */
package com.aldevex.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.tasks.AgentBrandingPrefs
import com.aldevex.analytics.HsAnalytics
import com.aldevex.branding.AgentBranding
import com.aldevex.config.AppConfig
import com.aldevex.events.NotificationEventBus
import com.aldevex.events.OpenUrlEvent
import com.aldevex.fragments.FragmentNavigator
import com.aldevex.fragments.WebPageFragment
import com.aldevex.security.SecurityCallbacks
import com.aldevex.security.SecurityManager
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.viewmodel.AskForReviewViewModel
import com.aldevex.viewmodel.ReviewPrefs
import com.aldevex.viewmodel.UserLikesAppSentiment
import androidx.core.content.ContextCompat
import kotlin.math.min
import timber.log.Timber

/**
 * A base activity containing various shared functionality across main activities
 */
open class BaseActivity : AppCompatActivity() {

    //avoids alerts showing at bad times
    private var started: Boolean = false
    //allows rotation to be unlocked even on phones
    private var forceLandscape: Boolean = false

    /**
     * This activity-scoped view model comes from the viewModels delegate and is created on first
     * access, which happens in observeReviewState during onCreate.
     */
    val viewModel by viewModels<AskForReviewViewModel>()

    /**
     * The base version only starts an analytics session when SecurityManager reports that a login
     * is required, and it runs on every onStart.
     */
    protected open fun checkLogin() {
        if (SecurityManager.isLoginRequired) {
            Timber.d("Login call required")
            SecurityManager.startAnalyticsSession()
        }
    }

    protected fun closeDrawer() {
        // The safe call covers layouts without R.id.drawer_layout, where the lookup yields null.
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout?.closeDrawers()
    }

    /**
     * Lets subclasses test the same flag that showAlert checks.
     */
    protected fun getStarted(): Boolean {
        return started
    }

    /**
     * applyOrientation reads this flag only in onCreate, so a subclass must set it before calling
     * super.onCreate for it to apply.
     */
    protected fun setForceLandscape(forceLandscape: Boolean) {
        this.forceLandscape = forceLandscape
    }

    /**
     * Holds the most recent dialog from showAlert, so that a newer alert or onPause can dismiss
     * it.
     */
    private var currentDialog: AlertDialog? = null

    /**
     * allows for a dialog to be dismissed early
     */
    protected open fun dismissAlert() {
        currentDialog?.dismiss()
    }

    protected fun applyStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //darker shade of the given color for the status bar
            val darkFactor = .6f
            // Each channel is scaled to 60 percent: a red of 200 becomes 120, and 255 becomes 153,
            // so min never caps a value. Alpha is forced to opaque.
            val r = min(255.0f, Color.red(color) * darkFactor).toInt()
            val g = min(255.0f, Color.green(color) * darkFactor).toInt()
            val b = min(255.0f, Color.blue(color) * darkFactor).toInt()
            val colorDark = Color.argb(255, r, g, b)
            window.statusBarColor = colorDark

            // Clearing the translucent-status flag lets the solid statusBarColor set above show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    private fun observeReviewState() {
        // The opinion prompt: the answer is the sentiment the review dialog waits for.
        viewModel.canAskForReview.observe(this) { canAsk ->
            if (canAsk.getContentIfNotHandled() == true) {
                // Only a true value from getContentIfNotHandled shows the dialog. The prompt date
                // is saved before the user answers, so it is stored even if the dialog is
                // dismissed.
                ReviewPrefs.recordOpinionPromptDate(this)
                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage(R.string.opinion_prompt_message)
                    .setPositiveButton(R.string.opinion_prompt_yes) { _, _ ->
                        viewModel.userLikesAppPref.setValue(UserLikesAppSentiment.TRUE.key)
                    }
                    .setNegativeButton(R.string.opinion_prompt_no) { _, _ ->
                        viewModel.userLikesAppPref.setValue(UserLikesAppSentiment.FALSE.key)
                    }
                    .show()
            }
        }
        // When this second stream delivers true, the last prompt date is recorded and a
        // three-button review dialog is shown.
        viewModel.askForReview.observe(this) { shouldShow ->
            if (shouldShow.getContentIfNotHandled() == true) {
                ReviewPrefs.recordLastPromptDate(this)
                val alert = androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.ask_for_review_dialog_title)
                    .setMessage(R.string.ask_for_review_dialog_message)
                    .setPositiveButton(
                        R.string.ask_for_review_dialog_positive_text
                    ) { _, _ ->
                        // no further prompts once the user has been sent to the store
                        viewModel.dontShowAgainPref.setValue(true)
                        // If no app handles the market URI, startActivity throws; the catch shows
                        // a toast instead, and the analytics event below is sent either way.
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$packageName")
                                )
                            )
                        } catch (e: Exception) {
                            val message = "Please install Google Play on your device"
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        }
                        HsAnalytics.trackEvent("menu", "rate our app")
                    }
                    .setNeutralButton(
                        R.string.ask_for_review_dialog_neutral_text
                    ) { _, _ ->
                        // keeps future prompts enabled
                        viewModel.dontShowAgainPref.setValue(false)
                    }
                    .setNegativeButton(
                        R.string.ask_for_review_dialog_negative_text
                    ) { _, _ ->
                        // disables future prompts
                        viewModel.dontShowAgainPref.setValue(true)
                    }
                alert.show()
            }
        }
    }

    protected fun showAlert(title: String, message: String, finishAfter: Boolean) {
        // Alerts requested outside the onStart to onStop window are dropped, not queued.
        if (started) {
            val alertBuilder = AlertDialog.Builder(this, R.style.Theme_AlertDialog)
            // The neutral button closes the dialog and also finishes the activity when finishAfter
            // is true.
            alertBuilder.setTitle(title).setMessage(message).setNeutralButton(getString(R.string.ok)) { _, _ ->
                if (finishAfter) {
                    finish()
                }
            }

            // The isShowing check skips dismissal when the previous dialog has already closed.
            if (currentDialog != null && currentDialog!!.isShowing) {
                dismissAlert() //we want to force only one alert at a time
            }

            currentDialog = alertBuilder.create()
            currentDialog!!.show()

            // Before Lollipop, AppConfig recolours the dialog with the primary colour after it is
            // shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val primaryColor = ContextCompat.getColor(this, R.color.primary_color)
                AppConfig.getInstance().applyDialogColor(resources, currentDialog, primaryColor)
            }
        }
    }

    /**
     * Calls showAlert with the localized error title, so the same started-flag rule applies.
     */
    protected fun showError(message: String, finishAfter: Boolean) {
        val title = getString(R.string.error)
        showAlert(title, message, finishAfter)
    }

    /**
     * Opens the URL in a WebPageFragment titled by the given string resource, then closes the
     * drawer if the layout has one.
     */
    private fun showUrl(url: String, title: Int) {
        val webFragment = WebPageFragment.newPageWithResource(url, title, "web")
        FragmentNavigator.showFragment(
            supportFragmentManager,
            webFragment
        )

        closeDrawer()
    }

    private fun updateAgentInfo() {
        if (AgentBranding.isUpdateDue()) {
            val agentId = BaseApplication.appPreferences.getString("agentId", null)
            Timber.d("Attempting to update agent information for agent id: $agentId")
            // A null agent id or the string "0" skips the refresh, even when an update is due.
            if (agentId != null && "0" != agentId) {
                AgentBrandingPrefs.updateAgent(agentId, true)
            }
        } else {
            Timber.d("No agent update needed yet. Too soon after last check")
        }
    }

    /**
     * Locks phones to portrait and lets tablets rotate as the user chooses
     */
    private fun applyOrientation() {
        //allow orientation to change if our theme is translucent!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, a theme whose windowIsTranslucent attribute is non-zero
            // returns early, and requestedOrientation is left unchanged.
            val value = TypedValue()
            if (theme.resolveAttribute(android.R.attr.windowIsTranslucent, value, true)) {
                if (value.data != 0) {
                    return
                }
            }
        }

        // Tablets and activities that called setForceLandscape(true) get user-controlled rotation;
        // all other cases are fixed to portrait.
        requestedOrientation = if (BaseApplication.isTablet() || forceLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    protected fun requireMlsAuthentication(callback: SecurityCallbacks) {
        MlsAuthenticationUtil.requestAuthentication(this, supportFragmentManager, callback)
    }

    protected fun launchLogin() {
        launchLoginActivity(false)
    }

    private fun launchLoginActivity(expired: Boolean) {
        // The mraEnableChat config flag selects the chat onboarding screen over the agent login
        // screen.
        val goToChat = AppConfig.getInstance().isEnabled("mraEnableChat")
        val intent: Intent
        if (goToChat) {
            intent = Intent(this, ChatOnBoardingActivity::class.java)
        } else {
            intent = Intent(this, AgentLoginActivity::class.java)
        }
        // launchLogin always passes false for expiredTrial, and the activity is started with
        // request code 1.
        intent.putExtra("expiredTrial", expired)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

        startActivityForResult(intent, 1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The tablet flag is refreshed first because applyOrientation reads
        // BaseApplication.isTablet().
        BaseApplication.updateTabletFlag(this)
        applyOrientation()
        //hands the stored username to Crashlytics when crash reporting is on
        if (BaseApplication.isCrashReportingEnabled()) {
            val crashInstance = FirebaseCrashlytics.getInstance()
            val username = BaseApplication.appPreferences.getString("username", "")
            // A missing username is replaced by an empty string, so setUserId never receives null.
            crashInstance.setUserId(username ?: "")
        }

        super.onCreate(savedInstanceState)

        // Both observers are bound to this activity's lifecycle, so they receive values only while
        // it is at least started.
        observeReviewState()
    }

    /**
     * Handles OpenUrlEvent; this activity is registered with NotificationEventBus from onResume
     * until onPause.
     */
    fun onEvent(e: OpenUrlEvent) {
        showUrl(e.url, e.titleResId)
    }

    override fun onPause() {
        super.onPause()
        NotificationEventBus.unregisterHandler(this)
        // Dismissing here keeps a dialog from outliving the activity's visible phase.
        dismissAlert()
    }

    override fun onResume() {
        super.onResume()
        NotificationEventBus.registerIfAbsent(this)
    }

    override fun onStart() {
        super.onStart()
        // A launch is recorded with true here and with false in onStop, pairing each start with a
        // stop.
        BaseApplication.recordAppLaunch(applicationContext, true)
        // From here until onStop, showAlert will display dialogs, including any raised during
        // checkLogin or updateAgentInfo.
        started = true

        checkLogin()

        //checks to see if we have agent branding that needs to be updated!
        updateAgentInfo()
    }

    override fun onStop() {
        BaseApplication.recordAppLaunch(applicationContext, false)

        super.onStop()
        // The flag is cleared after super.onStop, so showAlert calls from this point on are
        // ignored.
        started = false
    }

    companion object
}
