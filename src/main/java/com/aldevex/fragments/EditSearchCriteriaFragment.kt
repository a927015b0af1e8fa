/*
 * Lets the user edit a saved search's name, criteria and notification frequency inside the shared
 * search criteria screen, then sends the change to the server. newInstance puts the search into
 * the arguments, onCreate reads it back, and the view model factory is given that search's
 * criteria. Tapping save may first show a notification reminder, then starts a background task
 * whose result comes back through handleUpdateResult on the main thread. On success the local
 * search object is updated and posted as a sticky event before the screen closes; on failure an
 * error dialog or a toast is shown.
 */
package com.aldevex.fragments

import android.app.AlertDialog
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.viewModels
import com.google.android.material.chip.ChipGroup
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.IdResources
import com.aldevex.LayoutResources
import com.aldevex.StringResources2
import com.aldevex.StyleRes
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.events.NotificationEventBus
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.SavedSearchHttpApi
import com.aldevex.models.NotificationFrequency
import com.aldevex.models.SavedSearch
import com.aldevex.search.HomeOptions
import com.aldevex.util.SearchNameFormatter
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.viewmodel.SearchSuggestionsViewModelFactory
import com.aldevex.widgets.ProgressButton
import java.io.IOException
import java.lang.ref.WeakReference
import timber.log.Timber

class EditSearchCriteriaFragment : SearchCriteriaFragment() {
    private var savedSearch: SavedSearch? = null
    private var searchNameEdit: EditText? = null
    private var isEditing: Boolean = false
    private var notificationChips: ChipGroup? = null
    private var saveButton: ProgressButton? = null

    /**
     * The lazy factory reads savedSearch, so the view model should first be requested after
     * onCreate has set it; with no saved search the factory gets null criteria.
     */
    override val searchViewModel2: SearchSuggestionsViewModel by viewModels {
        SearchSuggestionsViewModelFactory(requireActivity().application, savedSearch?.criteria?.createCopy())
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutResources.fragment_edit_search_criteria, container, false)
    }

    override val defaultTheme: Int
        get() = StyleRes.EditSearchCriteriaTheme

    /**
     * Full screen follows isEditing, which starts false.
     */
    override val isFullScreen: Boolean
        get() = isEditing

    override val isDismissible: Boolean
        get() = true

    override val plainContainerId: Int
        get() = -9999

    override val titleRes: Int
        get() = StringResources2.saved_search_edit_title

    override fun setDialogTitle(title: String?) {
        super.setDialogTitle(title)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // A missing bundle or a null saved_search entry leaves savedSearch null, so later name, id
        // and criteria lookups fall back to defaults or do nothing.
        arguments?.let {
            val parcelable = it.getParcelable<SavedSearch>("saved_search")
            if (parcelable != null) {
                savedSearch = parcelable
            }
        }
    }

    /**
     * Called from SaveSearchTask.onPostExecute on the main thread. A null status means the request
     * threw, and it is handled the same as an unsuccessful one.
     */
    private fun handleUpdateResult(status: SavedSearchHttpApi.SavedSearchStatus?) {
        saveButton?.setIsLoading(false)
        if (status != null && status.isSuccessful) {
            // The local name, criteria, frequency and description are rewritten only after the
            // server accepts the change, so a failed update leaves savedSearch as it was.
            savedSearch?.name = currentSearchName()
            savedSearch?.criteria = criteria2
            savedSearch?.notificationFrequency = SaveSearchDialogFragment.getFrequency(notificationChips)
            context?.let {
                savedSearch?.criteriaDescription = SearchNameFormatter.getDerivedDescription(criteria2, it)
            }
            // Posting sticky keeps the updated search available to a subscriber that registers
            // after this screen has closed.
            NotificationEventBus.postSticky(SavedSearchHolder(savedSearch))
            dismissOrPop()
        } else {
            // With the fragment detached there is no context for a dialog, so the message falls
            // back to a toast on the application instance.
            val context = context
            if (context != null) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(StringResources2.saved_search_update_error)
                builder.setPositiveButton(StringResources2.ok) { _, _ -> dismissOrPop() }
                builder.show()
            } else {
                Toast.makeText(BaseApplication.requireInstance(), StringResources2.saved_search_update_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Name, criteria and chosen frequency are read now on the main thread and handed to the task;
     * nothing is sent when savedSearch or its id is null.
     */
    private fun updateSavedSearch() {
        saveButton?.setLoading(true, getString(StringResources2.updating))
        val searchName = currentSearchName()
        savedSearch?.id?.let { SaveSearchTask(it, searchName, criteria2, SaveSearchDialogFragment.getFrequency(notificationChips), this@EditSearchCriteriaFragment).execute() }
    }

    /**
     * Overridden empty so criteria edits made on this screen post no listing search event.
     */
    override fun postListingSearchEvent() {
        /* no-op */
    }

    /**
     * Likewise no search update is posted here; changes reach the server only through save.
     */
    override fun postSearchUpdate(searchCriteria: FilterCriteria, searchItem: HomeOptions.SearchItem?, titleChanged: Boolean) {
        /* no-op */
    }

    override fun onCreateView(savedState: Bundle?) {
        super.onCreateView(savedState)

        searchNameEdit = view?.findViewById(IdResources.saved_search_name_edit)
        searchNameEdit?.setText(savedSearch?.name)

        // When the name is not editable, TYPE_NULL turns off text input, and currentSearchName
        // ignores the field's text.
        if (savedSearch?.canEditName == true) {
            searchNameEdit?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        } else {
            searchNameEdit?.inputType = InputType.TYPE_NULL
        }

        notificationChips = view?.findViewById(IdResources.notification_frequency)
        // The frequency chips are hidden while the activity feed is off, but notificationChips is
        // still looked up and checked below.
        view?.findViewById<View>(IdResources.notification_frequency_container)?.visibility =
            if (ActivityFeedViewModel.isEnabled) View.VISIBLE else View.GONE

        val frequency = savedSearch?.notificationFrequency
        // A null or unlisted frequency selects the never chip, so a search without a setting shows
        // never.
        val selectedId = when (frequency) {
            NotificationFrequency.NEVER -> IdResources.frequency_never
            NotificationFrequency.INSTANT -> IdResources.frequency_instantly
            NotificationFrequency.DAILY -> IdResources.frequency_daily
            else -> IdResources.frequency_never
        }

        notificationChips?.check(selectedId)
        saveButton = view?.findViewById(IdResources.btn_save)
        // On every tap the reminder check runs before the update starts.
        saveButton?.setOnClickListener {
            showNotificationPrompt()
            updateSavedSearch()
        }


        val btn = view?.findViewById<Button>(IdResources.btn_cancel)
        btn?.setOnClickListener {
            dismissOrPop()
        }
    }

    // Asks the user to enable notifications and counts how often the prompt was shown.
    private fun showNotificationPrompt() {
        // The dialog needs a frequency other than NEVER, a reminder check that allows it, and an
        // attached context; an unset counter counts as 0, so the first prompt stores 1.
        if (SaveSearchDialogFragment.getFrequency(notificationChips) != NotificationFrequency.NEVER) {
            if (ActivityFeedNotificationUtil.shouldRemindAgain()) {
                context?.let {
                    val wrapper = ContextThemeWrapper(it, StyleRes.Material_AppTheme)
                    ActivityFeedNotificationUtil.buildEnableNotificationsDialog(wrapper, parentFragmentManager).show()
                    val counter = ActivityFeedNotificationUtil.reminderCount
                    val currentCount = counter.value ?: 0
                    counter.setValue(currentCount + 1)
                }
            }
        }
    }

    /**
     * Uses the edit field only when it exists and the name is editable; otherwise returns the
     * stored name, or an empty string when there is no saved search.
     */
    private fun currentSearchName(): String {
        return if (searchNameEdit == null || savedSearch?.canEditName != true) {
            savedSearch?.name ?: ""
        } else searchNameEdit?.text.toString()

    }

    /**
     * Runs the server update off the main thread; an AldeVexException or IOException is logged and
     * becomes a null result.
     */
    private class SaveSearchTask(
        private val searchId: String,
        private val searchName: String,
        private val criteria: FilterCriteria,
        private val frequency: NotificationFrequency,
        fragment: EditSearchCriteriaFragment
    ) : AsyncTask<Void, Void, SavedSearchHttpApi.SavedSearchStatus?>() {
        /**
         * Holding the fragment weakly lets a closed screen be collected while the request runs;
         * onPostExecute then finds null and drops the result.
         */
        private val fragmentRef: WeakReference<EditSearchCriteriaFragment> = WeakReference(fragment)

        override fun doInBackground(vararg params: Void): SavedSearchHttpApi.SavedSearchStatus? {
            var result: SavedSearchHttpApi.SavedSearchStatus? = null
            try {
                result =
                    SavedSearchHttpApi().updateSearch(searchId, searchName, criteria, frequency)
            } catch (e: AldeVexException) {
                Timber.e(e, "Exception updating saving search: %s", searchName)
            } catch (e: IOException) {
                Timber.e(e, "Exception updating saving search: %s", searchName)
            }
            return result
        }

        override fun onPostExecute(result: SavedSearchHttpApi.SavedSearchStatus?) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                fragment.handleUpdateResult(result)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(search: SavedSearch?): EditSearchCriteriaFragment {
            val fragment = EditSearchCriteriaFragment()
            val args = Bundle(1)
            args.putParcelable("saved_search", search)
            fragment.arguments = args
            return fragment
        }
    }
}
