/*
 * A dialog where the user names the current filter criteria and saves them as a search with a
 * notification frequency. newInstance puts the criteria and source into arguments, and onCreate
 * reads them back. createContentView wires the name field, the frequency chips and the buttons.
 * Save validates the name, may prompt to enable notifications, then runs SaveSearchTask on a
 * background thread. The task reports back through a weak reference, and the dialog switches to
 * the success or error container and notifies the listener on success.
 */
package com.aldevex.fragments

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.IdResources
import com.aldevex.LayoutResources
import com.aldevex.StringResources2
import com.aldevex.StyleRes
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.analytics.AnalyticsEventFactory
import com.aldevex.analytics.HsAnalytics
import com.aldevex.config.AppConfig
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.SavedSearchHttpApi
import com.aldevex.models.NotificationFrequency
import com.aldevex.util.SearchNameFormatter
import com.aldevex.util.SoftKeyboardPadding
import com.aldevex.widgets.ProgressButton
import java.io.IOException
import java.lang.ref.WeakReference
import timber.log.Timber

class SaveSearchDialogFragment : BaseDialogFragment() {
    private var themeResId: Int = 0
    /**
     * Read from arguments in onCreate. performSave starts a request only when both this and
     * filterCriteria are non-null.
     */
    private var searchSource: String? = null
    private var filterCriteria: FilterCriteria? = null

    private var formContainer: ViewGroup? = null
    private var successContainer: ViewGroup? = null
    private var errorContainer: ViewGroup? = null
    private var nameLayout: TextInputLayout? = null
    private var nameInput: TextView? = null
    private var frequencyGroup: ChipGroup? = null
    private var saveButton: ProgressButton? = null
    /**
     * Set through setListener, not arguments, so a recreated instance starts with no listener.
     */
    private var listener: SaveSearchListener? = null

    interface SaveSearchListener {
        fun onSearchSaved(searchId: String)
    }

    /**
     * Holds the fragment only through a WeakReference, so a running request does not keep a
     * dismissed dialog alive.
     */
    private class SaveSearchTask internal constructor(
        private val searchName: String,
        private val searchSourceValue: String,
        private val filterCriteria: FilterCriteria,
        private val frequency: NotificationFrequency,
        fragment: SaveSearchDialogFragment
    ) : AsyncTask<Void, Void, SavedSearchHttpApi.SavedSearchStatus?>() {
        private val fragmentRef = WeakReference(fragment)

        /**
         * AldeVexException and IOException are logged and turned into null, which onPostExecute
         * treats as a failure.
         */
        override fun doInBackground(vararg voids: Void?): SavedSearchHttpApi.SavedSearchStatus? {
            try {
                return SavedSearchHttpApi().save(searchName, filterCriteria, frequency)
            } catch (e: AldeVexException) {
                Timber.e(e, "Exception saving search: $searchName")
            } catch (e: IOException) {
                Timber.e(e, "Exception saving search: $searchName")
            }

            return null
        }

        public override fun onPostExecute(status: SavedSearchHttpApi.SavedSearchStatus?) {
            // If the fragment has been collected, the result is dropped and no analytics are
            // logged.
            val fragment = fragmentRef.get()
            if (fragment != null) {
                // Only a status string equal to "success" counts; a non-null status with any other
                // value takes the failure path.
                if (status != null && "success" == status.status) {
                    val searchId = status.searchId
                    fragment.onSaveSuccess(searchId)

                    val value = mapOf(searchName to "name")
                    HsAnalytics.logEvent("search", "add saved search", searchSourceValue, null, value)
                    HsAnalytics.trackEvent(AnalyticsEventFactory.createEvent("Connect Search Saved"))
                } else {
                    Timber.d("Error saving search:$searchName")
                    fragment.onSaveFailed()
                }
            }
        }
    }

    override val layoutId: Int
        get() = this.themeResId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These keys must match the ones newInstance writes.
        arguments?.let {
            this.filterCriteria = it.getParcelable<FilterCriteria>("searchCriteria")
            this.searchSource = it.getString("searchSource")
        }
    }

    fun setListener(listener: SaveSearchListener) {
        this.listener = listener
    }

    override fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(LayoutResources.fragment_save_search_dialog, container, false)

        formContainer = v.findViewById(IdResources.form_container)
        successContainer = v.findViewById(IdResources.success_container)
        errorContainer = v.findViewById(IdResources.error_container)
        nameLayout = v.findViewById(IdResources.search_name_wrapper)

        nameInput = v.findViewById(IdResources.saved_search_name)
        // Re-validates on every edit, so Save is enabled only while the name passes; validateName
        // also sets or clears the field's error.
        nameInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                saveButton?.isEnabled = validateName()
            }
        })

        // Prefills a description derived from the criteria, falling back to the default string
        // when there is no context or criteria or the formatter returns null; setting the text
        // also fires the watcher above.
        nameInput?.apply {
            val context = this@SaveSearchDialogFragment.context
            var defaultName: String? = null
            if (context != null) {
                defaultName = filterCriteria?.let { SearchNameFormatter.getDerivedDescription(it, context) }
            }

            text = defaultName ?: getString(StringResources2.saved_search_name_default)
        }

        frequencyGroup = v.findViewById(IdResources.notification_frequency)
        // The frequency chips are still looked up when this section is hidden, and getFrequency
        // reads whichever chip is checked.
        v.findViewById<View>(IdResources.notification_frequency_container).visibility =
                if (ActivityFeedViewModel.isEnabled) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

        saveButton = v.findViewById(IdResources.btn_save)
        saveButton?.setOnClickListener{
            // Validated again here because the click can arrive without a preceding edit; the
            // prompt is shown before the request starts.
            if(validateName()){
                showActivityFeedPrompt()
                performSave(nameInput?.text.toString())
            }
        }

        val confirmationMessage = v.findViewById<TextView>(IdResources.success_message)

        // The remote config text replaces the layout's message only when it is non-empty, and the
        // key is chosen by tablet versus phone.
        if (confirmationMessage != null) {
            val configKey = if (BaseApplication.isTabletDevice()) "mraSavedSearchConfirmationTablet" else "mraSavedSearchConfirmationPhone"
            val search_message = AppConfig.getInstance().getString(configKey)
            if (!TextUtils.isEmpty(search_message)) {
                confirmationMessage.text  = search_message
            }
        }

        // Cancel, Done and Dismiss all close the dialog the same way.
        v.findViewById<View>(IdResources.btn_cancel).setOnClickListener { dismissOrPop() }
        v.findViewById<View>(IdResources.btn_done).setOnClickListener { dismissOrPop() }
        v.findViewById<View>(IdResources.btn_dismiss).setOnClickListener { dismissOrPop() }
        return v
    }

    // Offers to enable notifications when a frequency is chosen and a reminder is due
    private fun showActivityFeedPrompt(){
        // Prompts only when notifications were asked for and a reminder is due; reminderCount then
        // goes up by one, so a null count becomes 1 and a count of 2 becomes 3.
        if(getFrequency(frequencyGroup) != NotificationFrequency.NEVER &&
                ActivityFeedNotificationUtil.shouldRemindAgain()){

            val context : Context? = context
            if(context != null){
                // Wraps the context so the notifications dialog uses the app theme whatever the
                // host's theme is.
                val themeWrapper = ContextThemeWrapper(context, StyleRes.Material_AppTheme)
                ActivityFeedNotificationUtil
                        .buildEnableNotificationsDialog(themeWrapper, parentFragmentManager)
                        .show()

                val value = (ActivityFeedNotificationUtil.reminderCount.value ?: 0  ) + 1

                ActivityFeedNotificationUtil.reminderCount.setValue(value)
            }
        }
    }
    private val tag: String = SaveSearchDialogFragment.TAG
    private fun onSaveFailed() {
        showErrorState()
    }



    /**
     * Flags the criteria object held by this fragment as saved before showing success and passing
     * the new id to the listener.
     */
    private fun onSaveSuccess(searchId: String) {
        filterCriteria?.isHomeSpotterSavedSearch = true

        showSuccessState()
        listener?.onSearchSaved(searchId)
    }

    private fun performSave(searchName: String) {
        // Hides the keyboard and shows progress on the button before the request is queued.
        SoftKeyboardPadding.hideKeyboard(view)
        saveButton?.setLoading(true, getString(StringResources2.save_search_progress))
        val src = searchSource
        val criteria = filterCriteria
        if (src != null && criteria != null) {
            val frequency = SaveSearchDialogFragment.getFrequency(frequencyGroup)
            SaveSearchDialogFragment.SaveSearchTask(searchName, src, criteria, frequency, this).execute()
        }
    }

    /**
     * Each state method shows exactly one of the three containers and hides the other two.
     */
    private fun showErrorState() {
        formContainer?.visibility = View.GONE
        successContainer?.visibility = View.GONE
        errorContainer?.visibility = View.VISIBLE
    }

    private fun showSuccessState() {
        formContainer?.visibility = View.GONE
        successContainer?.visibility = View.VISIBLE
        errorContainer?.visibility = View.GONE
    }

    /**
     * A blank name, such as "   ", shows the empty-name error and returns false. A name over 255
     * characters returns false right away and leaves any existing error as it was. Any other name
     * clears the error and returns true. Null text also returns false.
     */
    private fun validateName() : Boolean {

        var isValid = false
        nameInput?.text?.let {
            val name = it.toString()

            val errorMessage: String? = when {
                (name.isBlank()) -> getString(StringResources2.save_search_empty_name_error)
                (name.length > 255) -> return false
                else -> {
                    isValid = true
                    null
                }
            }

            nameLayout?.isErrorEnabled = errorMessage != null
            nameLayout?.error = errorMessage
        }

        return isValid
    }

    /**
     * Returns the class simple name taken from TAG.
     */
    override fun getFragmentTag(): String? {
        return tag
    }

    companion object {
        private val TAG = SaveSearchDialogFragment::class.java.simpleName

        /**
         * Maps the checked chip to a frequency. A null group, no checked chip or any unknown id
         * all give NEVER.
         */
        fun getFrequency(group: ChipGroup?): NotificationFrequency {

            return if (group == null)  {
                NotificationFrequency.NEVER
            } else {
                when (group.getCheckedChipId()) {
                    IdResources.frequency_daily -> NotificationFrequency.DAILY
                    IdResources.frequency_instantly -> NotificationFrequency.INSTANT
                    IdResources.frequency_never -> NotificationFrequency.NEVER
                    else -> NotificationFrequency.NEVER
                }
            }
        }

        /**
         * Passes the values through the arguments bundle so they survive recreation; onCreate
         * reads them back with the same keys.
         */
        fun newInstance(
                searchCriteria: FilterCriteria,
                source: String
        ): SaveSearchDialogFragment {
            val fragment =
                SaveSearchDialogFragment()
            val args = Bundle()
            args.putParcelable("searchCriteria", searchCriteria)
            args.putString("searchSource", source)
            fragment.arguments = args
            return fragment
        }
    }
}
