/*
 * Shows a paged, searchable and filterable list of contacts and starts contact downloads and
 * device-contact syncs through the shared ContactsListViewModel. onCreateView assigns the binding
 * first, because every setup helper reads it; it then wires the toolbar and search, the list,
 * swipe-to-refresh and the add button, and observes loading status to show snackbars. Search text
 * goes to viewModel.searchQuery, chip toggles go to each filter's checked value, and paging data
 * from the view model is fed into the adapter. A true refreshEvent opens a sync dialog, which asks
 * for READ_CONTACTS before calling beginContactSync.
 */
package com.aldevex.contacts.ui

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.databinding.ObservableList
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.coroutines.experimental.askPermission
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEventFactory
import com.aldevex.analytics.HsAnalytics
import com.aldevex.contacts.convert.displayName
import com.aldevex.contacts.list.ContactListAdapter
import com.aldevex.contacts.vm.ContactsListViewModel
import com.aldevex.databinding.DialogContactsSyncBinding
import com.aldevex.databinding.FragmentContactsListBinding
import com.aldevex.fragment.AgentContact
import com.aldevex.ui.adapters.ItemHandlers
import com.aldevex.ui.custom.ItemSpacingDecoration
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.util.ktx.adjustMarginsAndPadding
import com.aldevex.util.ktx.applyTint
import com.aldevex.util.ktx.convertDpToPx
import com.aldevex.util.ktx.setCloseIcon
import com.aldevex.util.ktx.setVoiceInput
import com.aldevex.util.ktx.shrinkOnRecyclerViewScroll
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.LoadingStatusMap
import com.aldevex.util.loading.LoadingUIElement
import com.aldevex.util.loading.UserMessage
import com.aldevex.util.loading.makeSnackbar
import dev.jaldalix.ktx.event.Event
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

class ContactsListFragment : Fragment() {

    val viewModel: ContactsListViewModel by activityViewModels()
    lateinit var binding: FragmentContactsListBinding
    /**
     * Computed once on first read: 42dp in pixels, rounded. It is 0 if the fragment has no context
     * at that moment, and it stays 0 after that because the value is lazy.
     */
    private val maxMargin by lazy { context?.run { convertDpToPx(42f).roundToInt() } ?: 0 }

    private val offsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            if (appBarLayout != null) {
                // verticalOffset runs from 0 when the bar is fully expanded to -totalScrollRange
                // when it is collapsed, so the ratio goes from 1 to 0. For example, a range of 200
                // and an offset of -50 give 150/200 = 0.75.
                val ratio =
                    (appBarLayout.totalScrollRange + verticalOffset).toFloat() / appBarLayout.totalScrollRange
                binding.rootLayout.alpha = ratio

                // The left padding grows as the bar collapses. With maxMargin 126 and ratio 0.75,
                // 126 * 0.25 = 31.5, which rounds to 32; at ratio 0 the padding is the full 126.
                val offset = (maxMargin * (1 - ratio)).roundToInt()
                binding.actionToolbar.apply {
                    setPadding(offset, paddingTop, paddingRight, paddingBottom)
                }
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must be assigned here, before the setup calls below, because each of them
        // reads the lateinit binding.
        binding = FragmentContactsListBinding.inflate(inflater, container, false).apply {
            setLifecycleOwner(viewLifecycleOwner)
            setViewModel(viewModel)
        }
        setupActionBarAndSearch()
        setupRecyclerView()
        setupSwipeRefreshLayout()
        setupFab()
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer<LoadingStatusMap> { statusMap ->
            statusMap.forEach {
                // Each status is wrapped in an event, so a status that was already handled, for
                // example when it is delivered again to a recreated view, returns null and is
                // skipped.
                val status = it.value.getContentIfNotHandled() ?: return@forEach
                if (status is Loading) return@forEach
                if (status is Content<*>) {
                    // Only the "create_contacts" key produces a success message, and its argument
                    // is the item count: a list of 3 created contacts passes "3".
                    if (it.key == "create_contacts") {
                        // Content that is not a List casts to null, and no snackbar is shown.
                        val list = status.content as? List<*>
                        list?.let { _ ->
                            val message = UserMessage(
                                R.string.sync_contacts_success_message,
                                arrayOf(list.size.toString())
                            )
                            message.makeSnackbar(binding.root)?.show()
                        }
                    }
                } else if (status is ErrorStatus) {
                    status.userMessage?.run {
                        makeSnackbar(binding.root)?.show()
                    }
                }
            }
        })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the addOnOffsetChangedListener call in setupActionBarAndSearch. The
        // listener reads the binding, so it is detached together with the view.
        binding.appBar.removeOnOffsetChangedListener(offsetChangedListener)
    }

    private fun setupActionBarAndSearch() {

        (activity as? AppCompatActivity)?.run {
            setSupportActionBar(binding.nonClickableToolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        binding.appBar.addOnOffsetChangedListener(offsetChangedListener)

        binding.searchView.apply {
            setVoiceInput(activity)
            setCloseIcon(R.drawable.ic_cancel_black_24dp)
            applyTint(R.color.color_control_secondary)
            adjustMarginsAndPadding()
            // Every keystroke, including a null or cleared query, is written to searchQuery.
            // Returning false from submit leaves the SearchView's default submit behaviour in
            // place.
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(text: String?): Boolean {
                    viewModel.searchQuery.value = text
                    return true
                }

                override fun onQueryTextSubmit(text: String?): Boolean = false
            })
        }

        binding.chipGroup.apply {
            viewModel.filterGroups.observe(
                viewLifecycleOwner,
                FilterChipObserver(this, this@ContactsListFragment)
            )
        }

        setupSyncButton()
    }

    /**
     * Turns the filters of the first filter group into checkable chips, each bound two ways to its
     * filter's checked value.
     */
    private class FilterChipObserver(
        private val chipGroup: ChipGroup,
        private val fragment: ContactsListFragment
    ) :
        Observer<ObservableList<ContactsListViewModel.FilterGroup<AgentContact>>> {

        override fun onChanged(value: ObservableList<ContactsListViewModel.FilterGroup<AgentContact>>) {
            // Only the first group is used; an empty list adds no chips.
            value?.firstOrNull()?.let {
                it.filters.forEach { filter ->
                    Chip(
                        fragment.binding.chipScroll.context,
                        null,
                        R.attr.chipStyle
                    ).run {
                        text = fragment.getString(filter.titleRes)
                        // A filter chip is toggled on and off (the default chip style is an action chip).
                        isCheckable = true
                        // The initial state is applied before the change listener is attached, so
                        // setting it does not write back into filter.checked.
                        filter.checked.value?.let { checked ->
                            this.isChecked = checked
                        }
                        // A user toggle updates the filter, and the view model can react to that
                        // change.
                        setOnCheckedChangeListener { _, isChecked ->
                            filter.checked.setValue(isChecked)
                        }
                        chipGroup.addView(this)
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {

        // A long press deletes the contact and returns true to consume the event. The handler is
        // handed to the adapter only when BaseApplication.getDebuggableLazy() is true.
        val onItemLongClickHandler =
            { _: View, contact: AgentContact? ->
                contact?.let {
                    viewModel.deleteContact(contact)
                }
                true
            }

        // Does nothing unless the contact has an id and the fragment still has a context.
        // Otherwise it records two analytics events and opens the detail screen, passing
        // contact.id as both the first and third arguments along with the display name.
        val onItemClickHandler = { _: View, contact: AgentContact? ->
            contact?.id?.let { id ->
                val context = context ?: return@let
                HsAnalytics.track(
                    AnalyticsEventFactory.create(
                        "Connect Contact Detail Accessed",
                        "source",
                        "contact_list"
                    )
                )
                HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___VIEW_CONTACT, "from contact list")
                val action =
                    ContactListFragmentDirections.actionToContactDetail(
                        contact.id,
                        contact.displayName(context),
                        contact.id
                    )
                findNavController().navigate(action)
            }
            Unit
        }

        with(binding.contactsRecycler) {
            val adapter =
                ContactListAdapter(
                    ItemHandlers(onItemClickHandler, if (BaseApplication.getDebuggableLazy()) onItemLongClickHandler else null),
                    viewLifecycleOwner
                )
            // PREVENT_WHEN_EMPTY holds back restoring the saved scroll position until the adapter
            // has items, so paging data that arrives late can still get its position back.
            adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
            this.adapter = adapter
            val layoutManager = LinearLayoutManager(this@ContactsListFragment.context)
            this.layoutManager = layoutManager

            // The factory's observers are tied to the view lifecycle, so they stop when the view
            // is destroyed.
            viewModel.dataSourceFactory.apply {
                setObservers(viewLifecycleOwner)
            }

            viewLifecycleOwner.lifecycleScope.launch {
                // collectLatest cancels a pending submitData when newer paging data arrives.
                // Because the collection runs in the view's lifecycle scope, it ends in
                // onDestroyView.
                viewModel.pagingData.collectLatest {
                    adapter.submitData(it)
                }
            }

            // This runs in the fragment's lifecycle scope, not the view's, on the IO dispatcher. A
            // download is started on every onCreateView and is not cancelled when only the view is
            // destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                viewModel.contactsDownloader.downloadContacts()
            }

            binding.fab.shrinkOnRecyclerViewScroll(binding.contactsRecycler)
            this@ContactsListFragment.context?.run {
                binding.contactsRecycler.addItemDecoration(
                    ItemSpacingDecoration(
                        this,
                        orientation = RecyclerView.VERTICAL,
                        paddingHorizontalResId = R.dimen.large_padding,
                        paddingVerticalResId = R.dimen.large_padding
                    )
                )
            }
        }
    }

    private fun setupSwipeRefreshLayout() {
        with(binding.refreshLayout) {
            setOnRefreshListener {
                // The "contacts_list" entry is marked as loading and linked to the swipe-refresh
                // spinner before the full reset-and-download starts.
                viewModel.loadingStatus.setLoadingStatusWithUI(
                    "contacts_list",
                    Loading(true),
                    LoadingUIElement.SWIPE_REFRESH
                )
                lifecycleScope.launch(Dispatchers.IO) {
                    viewModel.contactsDownloader.resetAndDownloadContacts()
                }
            }
            setColorSchemeResources(R.color.primary_color)
            // Moves the spinner's start position down by small_padding and leaves its end position
            // as it was.
            setProgressViewOffset(
                false,
                progressViewStartOffset + context.resources.getDimensionPixelOffset(R.dimen.small_padding),
                progressViewEndOffset
            )
        }
    }

    /**
     * The READ_CONTACTS request is made inside SyncObserver, before beginContactSync is called.
     */
    @SuppressLint("MissingPermission")
    private fun setupSyncButton() {
        viewModel.refreshEvent.observe(viewLifecycleOwner, SyncObserver(this))
    }

    /**
     * When an unhandled true event arrives, shows a confirmation dialog. On confirm it suspends on
     * the permission request; if the permission is denied, a PermissionException is logged and the
     * sync is skipped.
     */
    private class SyncObserver(private val fragment: ContactsListFragment) :
        Observer<Event<Boolean>> {
        override fun onChanged(value: Event<Boolean>) {
            // False, null or an already handled event does nothing, so the dialog opens at most
            // once per event.
            if (value.getContentIfNotHandled() == true) {
                val binding = DialogContactsSyncBinding.inflate(fragment.layoutInflater).apply {
                    this.setLifecycleOwner(fragment.viewLifecycleOwner)
                }
                // Without a context no dialog is shown, but the event has already been consumed.
                fragment.context?.let {
                    MaterialAlertDialogBuilder(it)
                        .setView(binding.root)
                        .setPositiveButton(R.string.sync_contacts_positive) { _, _ ->
                            fragment.lifecycleScope.launch {
                                try {
                                    fragment.askPermission(
                                        Manifest.permission.READ_CONTACTS
                                    )
                                    fragment.viewModel.beginContactSync()
                                } catch (e: PermissionException) {
                                    Timber.e(e)
                                }
                            }
                        }
                        .setNegativeButton(R.string.sync_contacts_negative) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                }
            }
        }
    }

    /**
     * A new contact is opened with a null id and name and a fresh random UUID as the third
     * argument, where tapping an existing contact passes its id.
     */
    private fun setupFab() {
        binding.fab.setOnClickListener {
            val action =
                ContactListFragmentDirections.actionToContactDetail(
                    null,
                    null,
                    UUID.randomUUID().toString()
                )
            findNavController().navigate(action)
        }
    }

}
