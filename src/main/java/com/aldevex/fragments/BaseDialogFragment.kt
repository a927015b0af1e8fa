/*
 * Gives dialog fragments a common base that can run either as a Material alert dialog or as a
 * plain dialog or embedded screen, chosen by isAlert. The theme wrapper picked at attach time, or
 * rebuilt in onCreate after recreation, inflates the subclass's content view in both modes, and
 * title and isAlert are saved and restored through the instance state bundle. While attached, the
 * fragment listens to the activity's back stack and, when it is the fragment in its container,
 * pushes its full-screen flag and layout id into an activity-scoped view model. Helpers build
 * error and info alert dialogs whose OK button can pop the fragment or relaunch onboarding.
 */
package com.aldevex.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.aldevex.ColorResources
import com.aldevex.StringResources2
import com.aldevex.StyleRes
import com.aldevex.activities.AgentLoginActivity
import com.aldevex.activities.BaseActivity
import com.aldevex.activities.ChatOnBoardingActivity
import com.aldevex.analytics.HsAnalytics
import com.aldevex.config.AppConfig
import com.aldevex.viewmodel.CounterViewModel

import java.lang.reflect.Field
import timber.log.Timber

/**
 * A basic [DialogFragment] implementation. It also allows the inflation of the layout with a [ContextThemeWrapper] that
 * is different from the Activity's theme.
 */
abstract class BaseDialogFragment protected constructor() : DialogFragment(), DialogInterface.OnKeyListener {

    /**
     * Kept so dialogs built later and saved state both see it; an empty value leaves the dialog
     * without a title.
     */
    private var title: String? = null
    private var themeWrapper: ContextThemeWrapper? = null
    /**
     * Must be set before attach, because onAttach(Activity) picks the theme from it; after
     * recreation it is read back from the saved bundle.
     */
    var isAlert: Boolean = false
    private var softInputAdjust = false
    /**
     * The last alert shown through the helpers; only this one is dismissed in onDestroyView.
     */
    private var alertDialog: AlertDialog? = null
    private var listener: Listener? = null
    open val isFullScreen: Boolean = false

    /**
     * Scoped to the activity, so every fragment sharing that activity writes to the same instance.
     */
    private val viewModel: CounterViewModel by viewModels({ requireActivity() })

    open val alertContainerId: Int = FragmentNavigator.fragmentContainer
    open val plainContainerId: Int = FragmentNavigator.defaultContainerId
    /**
     * Guest mode uses the alert container id, otherwise the plain one; the back-stack listener
     * compares against whichever is current.
     */
    val containerId: Int
        get() = if (FragmentNavigator.isGuestMode()) alertContainerId else plainContainerId

    /**
     * Refreshes the view model only when the fragment now in containerId is this instance, so
     * other fragments' back-stack changes are ignored.
     */
    private val backStackListener: FragmentManager.OnBackStackChangedListener =
        FragmentManager.OnBackStackChangedListener {
            val currentActivity = getActivity()
            if (currentActivity != null) {
                val fragmentManager: FragmentManager? = currentActivity.getSupportFragmentManager()
                if (fragmentManager != null) {
                    val fragment: Fragment? = fragmentManager.findFragmentById(containerId)
                    if (fragment != null && fragment == this@BaseDialogFragment) {
                        updateVisibility()
                    }
                }
            }
        }

    interface Listener {
        fun onFragmentAttached()
        fun onFragmentDetached()
    }

    abstract fun getFragmentTag(): String?

    /**
     * Creates the content view of this fragment.
     *
     * @return the view to display for this fragment
     */
    protected abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    protected open fun configureBuilder(builder: MaterialAlertDialogBuilder) {}

    open val isDismissible: Boolean
        get() = true

    abstract val layoutId: Int

    open val defaultTheme: Int
        get() = 0

    protected open val analyticsName: String?
        get() = null

    protected fun getStringOrNull(resId: Int): String? {
        return if (getActivity() != null) getString(resId) else null
    }

    /**
     * An alert only dismisses itself; an embedded fragment goes through back navigation instead,
     * which throws if the fragment manager is null because the fragment is detached.
     */
    protected fun dismissOrPop() {
        if (isAlert) {
            dismiss()
        } else {
            FragmentNavigator.handleBackPressed(getFragmentManager()!!)
        }
    }

    /**
     * If the dialog already exists the title is applied to it at once; otherwise it is picked up
     * when the dialog is created.
     */
    open fun setDialogTitle(title: String?) {
        this.title = title
        if (dialog != null) {
            dialog!!.setTitle(title)
        }
    }

    protected fun setSoftInputAdjust(softInputAdjust: Boolean) {
        this.softInputAdjust = softInputAdjust
    }

    protected fun showMessage(title: Int, message: Int) {
        showErrorDialog(title, message)
    }

    protected fun showErrorDialog(title: Int, message: Int, finish: Boolean = false) {
        showAlertDialog(getStringOrNull(title), getStringOrNull(message), finish)
    }

    protected fun showErrorMessage(message: Int, finish: Boolean) {
        showErrorDialog(StringResources2.error, message, finish)
    }

    protected fun showErrorText(message: String, finish: Boolean) {
        showAlertDialog(getStringOrNull(StringResources2.error), message, finish)
    }

    /**
     * Unlike showErrorResource's siblings, this routes to a dialog whose OK button launches
     * onboarding instead of closing the fragment.
     */
    protected fun showErrorResource(title: Int, message: Int) {
        if (getActivity() != null) {
            val fullMessage: String = getActivity()!!.getString(message)
            showAlertWithTitle(title, fullMessage)
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out and always starts onboarding;
     * nothing is shown if the fragment has no activity.
     */
    protected fun showAlertWithTitle(title: Int, message: String) {
        if (getActivity() != null) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(getActivity(), StyleRes.Theme_AlertDialog)
            builder.setTitle(title).setMessage(message)
                .setNeutralButton(StringResources2.ok) { dialog, id -> launchOnboarding() }
                .setCancelable(false)
            alertDialog = builder.create()
            alertDialog!!.show()
            AppConfig.getInstance().applyDialogColor(getResources(), alertDialog, getResources().getColor(ColorResources.primary_color))
        }
    }

    /**
     * Cancelable by default; when finish is true, OK also closes this fragment through
     * dismissOrPop. Both title and message may be null, since getStringOrNull returns null without
     * an activity.
     */
    protected fun showAlertDialog(title: String?, message: String?, finish: Boolean) {
        if (getActivity() != null) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(getActivity(), StyleRes.Theme_AlertDialog)
            builder.setTitle(title).setMessage(message)
                .setNeutralButton(getString(StringResources2.ok)) { dialog, id ->
                    if (finish) {
                        dismissOrPop()
                    }
                }
            alertDialog = builder.create()
            alertDialog!!.show()
            AppConfig.getInstance().applyDialogColor(getResources(), alertDialog, getResources().getColor(ColorResources.primary_color))
        }
    }

    /**
     * The target screen depends on the config flag mraEnableChat: chat onboarding when true, agent
     * login otherwise. Started for result with request code 1 from the host activity.
     */
    protected fun launchOnboarding() {
        if (getActivity() != null) {
            val i: Intent = Intent(
                getActivity(), if (AppConfig.getInstance().getBoolean("mraEnableChat")) ChatOnBoardingActivity::class.java else AgentLoginActivity::class.java
            )
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            getActivity()!!.startActivityForResult(i, 1)
        }
    }

    /**
     * Below API 23 the host activity serves as the context instead of the fragment's own.
     */
    override fun getContext(): Context? {
        return if (Build.VERSION.SDK_INT >= 23) {
            super.getContext()
        } else getActivity()
    }

    override fun onAttach(context: Context) {
        // In AndroidX, super.onAttach(Context) calls onAttach(Activity) when the host is an
        // activity, so the theme wrapper and listener are already set when the code below runs.
        super.onAttach(context)
        val screenName: String? = analyticsName
        if (screenName != null && getActivity() != null) {
            HsAnalytics.trackScreenView(getActivity()!!, analyticsName!!)
        }
        // Runs at attach time too, not just on back-stack changes, though it changes nothing
        // unless the fragment is already visible.
        updateVisibility()
        // The back-stack listener is registered only for BaseActivity hosts, matching the removal
        // in onDetach.
        val baseActivity = getActivity() as? BaseActivity
        if (baseActivity != null) {
            val fm: FragmentManager? = baseActivity.getSupportFragmentManager()
            if (fm != null) {
                fm.addOnBackStackChangedListener(backStackListener)
            }
        }
    }

    /**
     * Skipped for alerts and for fragments being removed, hidden or not visible, so a dialog on
     * top does not overwrite the state of the screen beneath. The first two values are swapped by
     * the full-screen flag: full screen gives 0 and 8, otherwise 8 and 0.
     */
    private fun updateVisibility() {
        if (!isRemoving() && !isHidden() && !isAlert && isVisible()) {
            viewModel.firstValue.value = if (isFullScreen) 0 else 8
            viewModel.secondValue.value = if (isFullScreen) 8 else 0
            viewModel.thirdValue.value = layoutId
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The alert or plain dialog theme is chosen here, so isAlert changes after attach do not
        // affect inflation until onCreate restores it.
        val themeRes: Int = if (isAlert) StyleRes.FragmentDialog_Alert else StyleRes.FragmentDialog
        themeWrapper = ContextThemeWrapper(activity, themeRes)
        if (activity is Listener) {
            listener = activity
        }
        if (listener != null) {
            listener!!.onFragmentAttached()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation, a missing or empty saved title is normalized to an empty string, and
        // the theme wrapper is rebuilt from the restored isAlert.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TITLE_KEY)
            if (TextUtils.isEmpty(title)) {
                title = ""
            }
            isAlert = savedInstanceState.getBoolean(ALERT_DIALOG_KEY)
            themeWrapper = ContextThemeWrapper(
                requireActivity(), if (isAlert) StyleRes.FragmentDialog_Alert else StyleRes.FragmentDialog
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Alerts shown as dialogs get their content from createAlertDialog, so no second content
        // view is inflated here.
        if (showsDialog && isAlert) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        // Inflate with the themed context.
        val localInflater: LayoutInflater = inflater.cloneInContext(themeWrapper)
        return createContentView(localInflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return if (isAlert) createAlertDialog(savedInstanceState) else createPlainDialog(savedInstanceState)
    }

    /**
     * Falls back to the fragment context for the builder if no theme wrapper is set. The content
     * view is set as the dialog's view, and the fragment is its key listener so back presses reach
     * onBackPressed. Subclasses adjust the builder in configureBuilder before create.
     */
    protected open fun createAlertDialog(savedInstanceState: Bundle?): Dialog {

        // wrap fragment context with a ThemeWrapper to provide a different inflater.
        val builder = MaterialAlertDialogBuilder(themeWrapper ?: requireContext(), StyleRes.ThemeOverlay_Material_Dialog)
        val currentInflater: LayoutInflater = LayoutInflater.from(themeWrapper)
        builder.setView(createContentView(currentInflater, null, savedInstanceState))
        builder.setOnKeyListener(this)
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        configureBuilder(builder)
        val dialog: Dialog = builder.create()
        // With soft input adjustment on, clearing these window flags lets the dialog take focus
        // and interact with the keyboard, and the soft input mode asks for the keyboard to appear
        // when the dialog opens.
        if (dialog != null && softInputAdjust) {
            dialog.getWindow()!!.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            dialog.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        return dialog
    }

    protected fun createPlainDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle must come before super.onCreateDialog, because the base dialog is built with
        // the style and theme set here; an empty title selects the no-title style.
        setStyle(
            if (TextUtils.isEmpty(title)) DialogFragment.STYLE_NO_TITLE else DialogFragment.STYLE_NORMAL,
            StyleRes.FragmentDialog
        )
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title)
        }
        return dialog
    }

    override fun onDestroyView() {
        if (alertDialog != null) {
            alertDialog!!.dismiss()
        }
        // With a retained instance, clearing the dismiss message stops the dialog's stored
        // dismissal message from being sent when only the view is torn down.
        if (dialog != null && retainInstance) {
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    /**
     * Reverses onAttach: drops the theme wrapper, notifies the listener and unregisters the
     * back-stack listener from the same BaseActivity fragment manager.
     */
    override fun onDetach() {
        super.onDetach()
        themeWrapper = null
        if (listener != null) {
            listener!!.onFragmentDetached()
        }
        val baseActivity = getActivity() as? BaseActivity
        if (baseActivity != null) {
            val fm: FragmentManager? = baseActivity.getSupportFragmentManager()
            if (fm != null) {
                fm.removeOnBackStackChangedListener(backStackListener)
            }
        }
    }

    open fun onItemSelected(item: MenuItem): Boolean {
        return false
    }

    /**
     * Only the key-up of BACK is handled, so onBackPressed runs once per press; returning true
     * consumes the event and keeps the dialog open.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed()
        } else false
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(TITLE_KEY, title)
        outState.putBoolean(ALERT_DIALOG_KEY, isAlert)
    }

    override fun onStart() {
        super.onStart()
        Timber.d("onStart() was called")
        // Dialog colors are applied here only below API 21.
        if (Build.VERSION.SDK_INT < 21 && getDialog() != null) {
            AppConfig.getInstance()
                .applyDialogColor(getResources(), getDialog(), getResources().getColor(ColorResources.primary_color))
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.d("onStop() was called")
    }

    companion object {
        private val TITLE_KEY: String = "title"
        private val ALERT_DIALOG_KEY: String = "alert_dialog"

        /**
         * Runs once when the class is first loaded; a missing field on the AndroidX Fragment class
         * is only logged, so class loading goes on.
         */
        init {
            // Make the child fragment manager field of Fragment accessible.
            try {
                val f: Field = Fragment::class.java.getDeclaredField("mChildFragmentManager")
                f.setAccessible(true)
            } catch (e: NoSuchFieldException) {
                Timber.e(e, "Error getting mChildFragmentManager field")
            }
        }
    }
}
