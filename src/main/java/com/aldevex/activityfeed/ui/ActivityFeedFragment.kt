/*
 * Shows a paged activity feed in a RecyclerView and turns taps and view-model events into
 * navigation, dialogs and browser tabs. Paged items flow from viewModel.feedItems into a
 * FeedAdapter, and taps on them go through handleViewClick to viewModel.handleAction. The view
 * model answers with one-shot Event values on LiveData, which observeViewModel consumes to open
 * listings, maps, contacts, URLs or a download dialog. A scroll listener rewrites the toolbar
 * title from the first visible item. onCreateView must inflate the binding before any setup call,
 * because every setup call reads binding and viewLifecycleOwner.
 */
package com.aldevex.activityfeed.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.aldevex.BaseApplication
import com.aldevex.ColorResources
import com.aldevex.DimenRes
import com.aldevex.FilterCriteria
import com.aldevex.IdResources
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.activityfeed.vm.FeedEventDetails
import com.aldevex.activityfeed.vm.FeedEventProvider
import com.aldevex.activityfeed.vm.FeedUIItem
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEventFactory
import com.aldevex.analytics.HsAnalytics
import com.aldevex.databinding.ActivityFeedBinding
import com.aldevex.feed.adapter.FeedAdapter
import com.aldevex.fragments.ChatShareAppDescDialogFragment
import com.aldevex.fragments.FragmentNavigator
import com.aldevex.fragments.SavedSearchDownloadDialogFragment
import com.aldevex.ui.adapters.ItemHandlers
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.LoadingUIElement
import com.aldevex.util.loading.makeSnackbar
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.util.ktx.titleTextView
import com.aldevex.util.openListingDetailsByMlsNumber
import com.aldevex.util.openMap
import com.aldevex.util.openSavedSearchMap
import com.aldevex.util.openSearchResultsMap
import com.transitionseverywhere.ChangeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import dev.jaldalix.ktx.event.Event
import timber.log.Timber

class ActivityFeedFragment : Fragment() {

    /**
     * Assigned in onCreateView; any setup helper run before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityFeedBinding

    private val viewModel: ActivityFeedViewModel by activityViewModels()
    /**
     * Read in onCreateView, where an optional eventID asks the feed to load around a given event.
     */
    private val navArgsLazy by navArgs<ActivityFeedFragmentArgs>()

    /**
     * Branch order matters: the button and map views are matched by id first, so those taps run
     * their own actions even on a group parent. Other taps on a group parent go to onViewClicked,
     * and every remaining tap runs the event's general action. A null action at any step does
     * nothing.
     */
    private fun handleViewClick(v: View, event: FeedEvent, feedUIItem: FeedUIItem) {
        when {
            v.id == IdResources.button -> {
                event.button?.action?.let {
                    viewModel.handleAction(it, event)
                }
            }
            v.id == IdResources.map_container || v.id == IdResources.map_title -> {
                event.savedSearchPreview?.action?.let {
                    viewModel.handleAction(it, event)
                }
            }
            feedUIItem is FeedUIItem.FeedEventItem && feedUIItem.isParentOfGroup -> {
                feedUIItem.onViewClicked(v)
            }
            else -> {
                event.action?.let {
                    viewModel.handleAction(it, event)
                }
            }
        }
    }

    private fun observeViewModel() {
        // Each observer reads getContentIfNotHandled, so an Event is acted on once; observers
        // attached again after the view is recreated do not replay it.
        viewModel.listingToView.observe(viewLifecycleOwner, { e ->
            e.getContentIfNotHandled()?.also {
                openListingDetailsByMlsNumber(
                    this,
                    it.mlsNumber,
                    it.listingId,
                    "from activity feed",
                    "activity_feed",
                    it.eventId
                )
            }
        })
        viewModel.listingsToView.observe(viewLifecycleOwner, { e ->
            e.getContentIfNotHandled()?.also {
                openSearchResultsMap(this, it.ids, null, it.title, false)
            }
        })
        viewModel.contactDetailToView.observe(viewLifecycleOwner, { e ->
            e.getContentIfNotHandled()?.also {
                navigateToContact(it)
            }
        })
        viewModel.urlToOpen.observe(viewLifecycleOwner, { e ->
            e.getContentIfNotHandled()?.also {
                openCustomTab(it)
            }
        })
        viewModel.savedSearchToOpen.observe(viewLifecycleOwner, { event ->
            event.getContentIfNotHandled()?.also {
                // A null savedSearchId means no map opens, although the Event is already consumed.
                it.savedSearchId?.apply {
                    openSavedSearchMap(this@ActivityFeedFragment, this, it.savedSearchTitle)
                }
            }
        })
        viewModel.savedSearchCriteria.observe(viewLifecycleOwner, { e ->
            e.getContentIfNotHandled()?.also {
                openMap(this, it)
            }
        })
        // The result path runs download dialog, then this fragment's child FragmentManager under
        // "saved_search_download", then savedSearchCriteria. The observer above then opens the map
        // with the returned FilterCriteria.
        viewModel.boundedSearchCriteria.observe(viewLifecycleOwner, { e ->
            e.getContentIfNotHandled()?.let {
                val dialog = SavedSearchDownloadDialogFragment.newInstance(it)
                val receiveResultKey = "saved_search_download"
                // Registering again under the same key replaces the earlier listener, so repeated
                // criteria events leave one active listener.
                childFragmentManager.setFragmentResultListener(
                    receiveResultKey,
                    viewLifecycleOwner,
                    { requestKey, bundle ->
                        bundle.getParcelable<FilterCriteria>("filterCriteria")?.apply {
                            viewModel.savedSearchCriteria.value = Event(this)
                        }
                    })
                dialog.show(childFragmentManager, SavedSearchDownloadDialogFragment::class.java.simpleName)
            }
        })
    }

    private fun navigateToContact(target: ActivityFeedViewModel.ContactDetailTarget) {
        val params = mutableMapOf<String, String>()
        // A null eventId is sent as an empty string instead of skipping the key.
        params["feed_event_id"] = target.eventId.orEmpty()
        HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___VIEW_CONTACT, "from activity feed",
            null, params)

        // "source" is added only after the first analytics call, just before the second send.
        params["source"] = "activity_feed"
        HsAnalytics.sendEvent(
                AnalyticsEventFactory.createEvent("Connect Contact Detail Accessed", params))

        findNavController().navigate(ActivityFeedFragmentDirections
            .actionToContactDetail(target.contactId, if (context != null) target.contactName else null, target.contactId ?: ""))
    }

    /**
     * Does nothing when the fragment is detached. Launch failures, such as no app able to handle
     * the URL, are logged rather than thrown.
     */
    private fun openCustomTab(url: String) {
        context?.let { c ->
            val builder = CustomTabsIntent.Builder()
            val color = ContextCompat.getColor(c, ColorResources.listing_details_default_color)
            builder.setToolbarColor(color)
            builder.setShowTitle(true)
            builder.enableUrlBarHiding()
            try {
                builder.build().launchUrl(c, Uri.parse(url))
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }
    }

    private fun setupAddButtonListener() {
        binding.toolbarInclude.addButton.setOnClickListener {
            findNavController().navigate(ActivityFeedFragmentDirections.actionToContactsActivity())
        }
    }

    /**
     * Only debuggable builds show this FAB, which switches the paging source between network and
     * dummy events.
     */
    private fun setupFab() {
        if (BaseApplication.getDebuggableLazy()) {
            fun updateFabLabel() {
                // The label is recomputed from isNetworkRefreshing after each toggle, so it always
                // reflects the current mode.
                binding.fab.text = if (viewModel.pagingSource.isNetworkRefreshing()) "Use API events" else "Use dummy events"
            }
            binding.fab.visibility = View.VISIBLE
            updateFabLabel()
            binding.fab.setOnClickListener {
                // The placeholder is shown when the chip is gone and hidden otherwise.
                if (binding.chip.visibility == View.GONE){
                    viewModel.placeholderVisibility.value = View.VISIBLE
                }else viewModel.placeholderVisibility.value = View.GONE
                // The mode is flipped before invalidate so the reload uses the new source. The
                // label is refreshed last so it reads the new mode.
                viewModel.pagingSource.setNetworkRefreshing(!viewModel.pagingSource.isNetworkRefreshing())
                viewModel.pagingSource.invalidate()
                updateFabLabel()
            }
        }
    }

    private fun setupRecyclerView() {

        binding.button.setOnClickListener {
            // Skips navigation while the share-app description dialog is already in the child
            // fragment manager.
            if (!FragmentNavigator.hasFragment(childFragmentManager, ChatShareAppDescDialogFragment.TAG)) {
                val directions = ActivityFeedFragmentDirections.actionToShareAppFragment("activity_feed")
                findNavController().navigate(directions)
            }
        }

        viewModel.pagingSource.observeInitialLoad(viewLifecycleOwner)
        binding.recyclerView.setHasFixedSize(true)
        // Only event and tutorial items react to clicks; other item types ignore them.
        val adapter = FeedAdapter(ItemHandlers<FeedUIItem>({ v, item ->
            when (item) {
                is FeedUIItem.FeedEventItem -> handleViewClick(v, item.feedEvent, item)
                is FeedUIItem.FeedTutorialItem -> handleViewClick(v, item.feedEvent, item)
                else -> {}
            }
        }), viewLifecycleOwner)
        binding.recyclerView.adapter = adapter

        // collectLatest drops an unfinished submitData when newer PagingData arrives. The
        // coroutine ends with the view lifecycle.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            viewModel.feedItems.collectLatest { feedItems ->
                adapter.submitData(feedItems)
            }
        }
        // Newly arrived activity events have their action run at once, as if the user had tapped
        // them.
        viewModel.pagingSource.newActivityEvents.observe(viewLifecycleOwner, { event ->
            event.getContentIfNotHandled()?.let {
                it.action?.let { action -> viewModel.handleAction(action, it) }
            }
        })
        binding.recyclerView.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            // Held across callbacks so the toolbar is touched only when the first visible position
            // changes.
            private var lastFirstVisibleItem: Int? = null

            override fun onScrollChange(
                v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                val layoutManager: RecyclerView.LayoutManager? = binding.recyclerView.layoutManager
                val firstVisibleItem: Int? = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                // Scrolling upward with the first item at the top hides the placeholder.
                if (scrollY < oldScrollY && firstVisibleItem == 0) {
                    Timber.i("OldScrollY: $oldScrollY, scrollY: $scrollY, firstVisibleItem: $firstVisibleItem")
                    viewModel.placeholderVisibility.value = View.GONE
                }
                if (firstVisibleItem != null && firstVisibleItem != lastFirstVisibleItem) {
                    if (firstVisibleItem == 0) {
                        binding.toolbar.titleTextView?.textSize = 24f
                        // A null title returns early without saving lastFirstVisibleItem, so the
                        // same position is tried again on the next scroll.
                        binding.toolbar.setTitle(viewModel.title.value ?: return)
                        viewModel.firstVisibleEventId.value = null
                    } else if (firstVisibleItem > 0 &&  binding.recyclerView.adapter is FeedAdapter) {
                        (binding.recyclerView.adapter as FeedAdapter).peek(firstVisibleItem)?.apply {
                            (this as? FeedEventProvider)?.apply {
                                val event = feedEvent
                                Timber.i("FirstVisibleItem: Event: ${event.eventID}. Title: ${event.title}" +
                                        ". Caption: ${event.caption}.")
                                feedEvent.eventID?.apply { viewModel.firstVisibleEventId.value = this }
                                if (this is FeedEventDetails) {
                                    val toolbar = binding.toolbar
                                    if (toolbar.title != this.dateToolbarText) {
                                        // Moving from 3 to 4 crossfades the new date, because both
                                        // positions are past the top. Moving from 0 or null to 3
                                        // sets the date at once and shrinks the title from 24 to
                                        // 20.
                                        if ((lastFirstVisibleItem ?: 0) > 0 && firstVisibleItem > 0) {
                                            TransitionManager.beginDelayedTransition(
                                                binding.constraintLayout,
                                                ChangeText().apply {
                                                    setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN)
                                                }
                                            )
                                            toolbar.title = this.dateToolbarText
                                        } else {
                                            binding.toolbar.titleTextView?.textSize = 20f
                                            binding.toolbar.title = this.dateToolbarText
                                        }
                                    }
                                }
                            }
                        }
                    }
                    lastFirstVisibleItem = firstVisibleItem
                }
            }
        })
    }

    private fun setupSwipeRefresh() {
        binding.refreshLayout.apply {
            // The "feed" status is marked as loading with the swipe-refresh element before the
            // adapter reloads from scratch.
            setOnRefreshListener {
                viewModel.loadingStatus.setLoadingStatusWithUI(
                    "feed",
                    Loading(true),
                    LoadingUIElement.SWIPE_REFRESH
                )
                (binding.recyclerView.adapter as? FeedAdapter)?.refresh()
            }
            setColorSchemeResources(ColorResources.primary_color)
            // Moves the spinner's start offset down by small_padding and keeps its end offset.
            setProgressViewOffset(false, progressViewStartOffset + context.resources.getDimensionPixelOffset(DimenRes.small_padding), progressViewEndOffset)
        }
    }

    private fun setupToolbar() {
        // The toolbar becomes the action bar only when the host is an AppCompatActivity.
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).apply {
                setSupportActionBar(binding.toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ActivityFeedBinding.inflate(inflater, container, false)
        // Data binding expressions observe LiveData with the fragment itself as owner.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        setupToolbar()
        setupRecyclerView()
        setupSwipeRefresh()
        setupFab()
        setupAddButtonListener()
        observeViewModel()
        navArgsLazy.eventID?.let { eventId ->
            val initialLoadInfo = ActivityFeedViewModel.InitialLoadInfo(eventId, true)
            // peekContent compares without consuming the Event, so returning with the same eventID
            // does not post it again.
            if (viewModel.initialLoadInfo.value?.peekContent() != initialLoadInfo) {
                viewModel.initialLoadInfo.value = Event(initialLoadInfo)
            }
        }
        // Each status Event is consumed once. Only error statuses that carry a userMessage reach
        // the user, as a snackbar on the root view.
        viewModel.loadingStatus.observe(viewLifecycleOwner, { statuses ->
            statuses.forEach {
                when (val status = it.value.getContentIfNotHandled()) {
                    is Loading -> {
                        // do nothing
                    }
                    is Content<*> -> {
                        // do nothing
                    }
                    is ErrorStatus -> {
                        status.userMessage?.let { message ->
                            message.makeSnackbar(binding.root)?.show()
                        }
                    }
                    else -> {}
                }
            }
        })
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Returning to an empty feed triggers a reload; a feed with items is left as is.
        if (viewModel.emptyViewVisibility.value == View.VISIBLE) {
            viewModel.pagingSource.invalidate()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog needs a context, and the preference is set right after show() is called.
        if (ActivityFeedNotificationUtil.instance.shouldShowReminder()) {
            context?.apply {
                ActivityFeedNotificationUtil.instance.buildEnableNotificationsDialog(this, childFragmentManager).show()
                ActivityFeedNotificationUtil.instance.feedRemindedPreference.value = true
            }
        }
    }

    /**
     * Only delegates to the superclass. Observers and the collecting coroutine bound to
     * viewLifecycleOwner stop with that lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
