/*
 * Turns paged feed events into list rows for the activity feed screen, adds date headers between
 * them, and turns taps on feed actions into one-time navigation events. The repository's paging
 * source and this class share loadingStatus: paging writes the "feed" key, and the empty-view,
 * swipe-refresh and progress-bar values are derived from it. Contact lookups write their progress
 * under a separate "contact_detail_load" key. Dependency injection in the init block has to run
 * before client is read. Each navigation target is published once as an Event in its own LiveData
 * for the screen to consume.
 */
package com.aldevex.activityfeed.vm

import android.app.Application
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.flatMap
import androidx.paging.insertSeparators
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.AgentPossibleLinksQuery
import com.aldevex.BaseApplication
import com.aldevex.ContactFromLeadForMatrixAgentIdQuery
import com.aldevex.ContactFromLeadForParagonAgentIdQuery
import com.aldevex.ContactFromLeadQuery
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.models.FeedListingsList
import com.aldevex.activityfeed.models.FeedSavedSearch
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.network.ActivityFeedRepository
import com.aldevex.apis.agent.AgentApiClient
import com.aldevex.chat.ChatService
import com.aldevex.config.AppConfig
import com.aldevex.config.isMatrixApiConfigured
import com.aldevex.config.isParagonApiEnabled
import com.aldevex.contacts.convert.displayName
import com.aldevex.feed.analytics.FeedAnalytics
import com.aldevex.fragment.AgentContact
import com.aldevex.search.HomeOptions
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.LoadingStatusLiveData
import com.aldevex.util.loading.LoadingUIElement
import com.aldevex.util.loading.UserMessage
import com.aldevex.util.toDisplayText
import com.aldevex.viewmodel.NetworkAwareViewModel
import dev.jaldalix.ktx.event.Event
import dev.jaldalix.ktx.mutableLiveData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import timber.log.Timber

/**
 * Properties initialize top to bottom, mixed with the init block, so a property can only safely
 * read properties declared above it unless it reads them lazily.
 */
class ActivityFeedViewModel(application: Application, savedStateHandle: SavedStateHandle) : NetworkAwareViewModel(application) {

    /**
     * Data class to hold information about the data to display when the activity first loads.
     *
     * @property eventId The id of the [FeedEvent] the user is trying to view.
     * @property openOnLoad If not null, indicates whether the event with the [eventId] should
     * be opened in detail.
     *
     */
    data class InitialLoadInfo(val eventId: String?, val openOnLoad: Boolean?)

    /**
     * Payload for listingToView; both listing fields are required, and eventId links the
     * navigation back to the feed event that was tapped.
     */
    class ListingTarget(val mlsNumber: String, val listingId: Int, val eventId: String?)

    /**
     * Payload for contactDetailToView; it is only built with a non-null id and name.
     */
    class ContactDetailTarget(val contactId: String?, val contactName: String?, val eventId: String?)

    // This is lateinit because the injector hasn't been set up yet when this is initialized.
    @Inject lateinit var client: ApolloClient

    /**
     * Live data that indicates which event is currently visible on the screen
     */
    val firstVisibleEventId: g.h.a.a.c<String?> =
            g.h.a.a.f_2.d(BaseApplication.appPreferences,
                    "first_visible_event_id",
                    ""
            )

    /**
     * Runs after firstVisibleEventId is initialized but before title and every property below it.
     */
    init {
        // Fills the lateinit client; reading client before this call throws
        // UninitializedPropertyAccessException.
        BaseApplication.app.appComponent.inject(this)

        // Indicate the number of times the activity has been launched.
        with(ActivityFeedNotificationUtil.instance.feedLaunchedCount) {
            // A missing count counts as zero, so null becomes 1 and 4 becomes 5, once for each new
            // view model instance.
            value = (value ?: 0) + 1
        }

        // The feed's push notifications go to this device's messaging token.
        ActivityFeedNotificationUtil.fetchFcmToken()
    }

    /**
     * Holds a string resource id rather than text, so the view resolves it.
     */
    val title: MutableLiveData<Int> = mutableLiveData(R.string.activity_feed_title)

    // Loading status, exposed to UI to indicate proper visual notifications
    val loadingStatus =
            LoadingStatusLiveData(LoadingUIElement.PROGRESS_BAR)

    // Info for initial page load, restored from the saved first visible event id.
    val initialLoadInfo: MutableLiveData<Event<InitialLoadInfo>?> = mutableLiveData<Event<InitialLoadInfo>?>().apply {
        // getString returns null when the key was never written, so no initial event is set; a
        // stored id yields an event that scrolls to that event without opening it, because
        // openOnLoad is false.
        BaseApplication.appPreferences.getString("first_visible_event_id", null)?.let { eventId ->
            // There is a reason, should be saved across app relaunches, to open directly
            // to a specific page in the activity feed
            value = Event(InitialLoadInfo(eventId, false))
        }
    }

    // Paging source that does the work to retrieve network data
    val pagingSource: ActivityFeedRepository by lazy {
        // The lazy delegate matters: placeholderVisibility is declared further down, so reading it
        // in an eager initializer here would pass it before it is assigned. The pager's factory
        // only touches this on first collection.
        ActivityFeedRepository(networkService, loadingStatus, initialLoadInfo, placeholderVisibility)
    }

    // Pager provides the model with paged data
    private val pager: Pager<String, FeedEvent> = Pager(
            config = PagingConfig(
                    pageSize = 20,
                    enablePlaceholders = false,
                    initialLoadSize = 30),
            pagingSourceFactory = { pagingSource.createPagingSource() }
            )

    // PagingData is turned into uiItems by mapping and flatMapping
    private val feedPagingData: Flow<PagingData<FeedUIItem>> = pager.flow.map {
        // flatMap lets one event become several rows: a group becomes its parent plus its
        // children, a "tutorial" cell becomes one tutorial row, and any other event becomes one
        // event row. cachedIn then keeps the transformed pages in viewModelScope, so collecting
        // again (for example after a configuration change) reuses the loaded pages instead of
        // reloading and remapping them.
        it.flatMap { event ->
            when (event.action) {
                is FeedAction.Group -> {
                    val group = event.action as FeedAction.Group
                    // Each group gets its own expanded state seeded from the server flag. The same
                    // LiveData is passed to the parent and every child, so toggling it affects the
                    // whole group at once.
                    val canExpand = mutableLiveData(group.expanded)
                    buildEventWithChildren(event, canExpand)
                }
                else -> {
                    // Tutorial Items
                    if (event.cellType == "tutorial") {
                        // The button text is only set when the action is OpenWeb with a non-null
                        // url; a tutorial whose action is anything else gets a null buttonText.
                        val openWeb = event.action as? FeedAction.OpenWeb
                        val ctaText = if (openWeb?.url != null) {
                            mutableLiveData<String?>(getStringRes(R.string.activity_feed_tutorial_call_to_action))
                        } else null

                        val tutorialItem = FeedUIItem.FeedTutorialItem(
                                event = event,
                                title = MutableLiveData(event.title),
                                description = MutableLiveData(event.caption),
                                buttonText = ctaText)
                        listOf(tutorialItem)
                    }
                    // Normal Events
                    else {
                        // Non-group, non-tutorial events, including "button" cells, go through
                        // createEventItem with no expand state and no group parent.
                        listOf(createEventItem(event))
                    }
                }
            }

        }.insertSeparators { before: FeedUIItem?, after: FeedUIItem? ->
            if (after is FeedEventDetails) {
                // Top tag for the feed
                val currentTime = OffsetDateTime.now(ZoneId.of("UTC"))
                // Compares calendar day and year against the current UTC time; a null
                // eventDateTime counts as not today. For example, an event on day 45 of this year
                // matches when today is also day 45.
                val isToday = after.eventDateTime?.let { date ->
                    date.dayOfYear == currentTime.dayOfYear && date.year == currentTime.year
                } ?: false
                // A header goes before the first row (without small text when that row is from
                // today) and between two event-detail rows whose dateHeaderText differ. Rows
                // "Today", "Today", "Yesterday" get a header first and one before the third row.
                when {
                    before == null && isToday -> FeedUIItem.FeedHeaderItem(
                            MutableLiveData(after.dateHeaderText),
                            MutableLiveData(null)
                    )
                    // A first row from an earlier day keeps the small header text that a same-day
                    // first row drops.
                    before == null -> FeedUIItem.FeedHeaderItem(
                            MutableLiveData(after.dateHeaderText),
                            MutableLiveData(after.dateHeaderSmallText)
                    )
                    (before as? FeedEventDetails)?.let { it.dateHeaderText != after.dateHeaderText } ?: false -> FeedUIItem.FeedHeaderItem(
                            MutableLiveData(after.dateHeaderText),
                            MutableLiveData(after.dateHeaderSmallText)
                    )
                    else -> null
                }
            } else {
                // Headers only go before FeedEventDetails rows; a tutorial row never gets one.
                // When the previous row is not FeedEventDetails, the safe cast falls to false and
                // no header is added even if the dates differ.
                null
            }
        }
    }.cachedIn(viewModelScope)

    // Currently not used.
    private val agentLinkInfo: LiveData<List<AgentPossibleLinksQuery.PossibleLinkedAgent>> = liveData(Dispatchers.IO) {
        // Runs on the IO dispatcher only while the LiveData has an active observer, and it reads
        // the injected client.
        val response = client.query(AgentPossibleLinksQuery())
                .toDeferred()
                .await()
        // A null anywhere along the response path yields an empty list, and null entries are
        // dropped.
        emit(
                response.data?.agent?.possibleLinkedAgents?.filterNotNull() ?: listOf()
        )
    }

    // Indicates the view to display an empty feed view
    val emptyViewVisibility: LiveData<Int> = MediatorLiveData<Int>().also { mediator ->
        mediator.value = View.GONE
        // Shows the empty view only when the "feed" status is Content holding an empty list. A
        // loading state, an error, non-list content or a missing key all leave it GONE.
        mediator.addSource(loadingStatus) { status ->
            val feedStatus = status["feed"]?.peekContent()
            val list = (feedStatus as? Content<*>)?.content as? List<*>
            // `== true` treats a null list, meaning no usable content, the same as a non-empty
            // one.
            mediator.value = if (list?.isEmpty() == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    // Indicates if the swipe refresh should be currently animating
    val swipeRefreshing: LiveData<Boolean> = loadingStatus.map { status ->
        val refreshing = status.loading && status.loadingUIElement == LoadingUIElement.SWIPE_REFRESH
        // The side effect inside map stops itself: after the element is reset, the re-emitted
        // status no longer has SWIPE_REFRESH, so this branch is skipped on the next pass and
        // refresh is not triggered again. A status with loading false and SWIPE_REFRESH maps to
        // false here and causes exactly one extra emission.
        if (!status.loading && status.loadingUIElement == LoadingUIElement.SWIPE_REFRESH) {
            // The element goes back to the default first, so the refresh() below is dispatched
            // once. Using refresh() causes the loadingStatus to be saved again with loading ==
            // false. This is used to trigger the view to hide the swipeRefreshLayout.
            loadingStatus.updateLoadingUIElement()
            loadingStatus.refresh()
        }
        // Only true while a swipe-initiated load is running; loads shown with the progress bar
        // never animate the swipe layout.
        refreshing
    }

    // Indicates if the large progress bar should be showing
    val progressVisible: LiveData<Boolean> = loadingStatus.map { status ->
        (status.loading && status.loadingUIElement == LoadingUIElement.PROGRESS_BAR)
    }

    // Indicates the view to display feed placeholder items for a network loading experience
    val placeholderVisibility = MutableLiveData(View.GONE)

    // One-time observable events that trigger app activities to display

    // Navigate to a single listing
    val listingToView: MutableLiveData<Event<ListingTarget>> = mutableLiveData()

    // Navigate to multiple listings
    val listingsToView: MutableLiveData<Event<FeedListingsList>> = mutableLiveData()

    // Inflate the contact detail bottom sheet
    val contactDetailToView: MutableLiveData<Event<ContactDetailTarget>> = mutableLiveData()

    // Open an external URL
    val urlToOpen: MutableLiveData<Event<String>> = mutableLiveData()

    // Open a non-editable saved search
    val savedSearchToOpen: MutableLiveData<Event<FeedSavedSearch>> = mutableLiveData()


    /**
     * open the modal search activity with the search criteria specified
     */
    val savedSearchCriteria: MutableLiveData<Event<FilterCriteria>> = mutableLiveData()

    /**
     * open the bounded search modal activity with the search criteria specified
     */
    val boundedSearchCriteria: MutableLiveData<Event<FilterCriteria>> = mutableLiveData()

    // Construct a feed item from an event
    private fun createEventItem(event: FeedEvent,
                                canExpand: MutableLiveData<Boolean>? = null,
                                isParent: Boolean = false,
                                groupedParent: FeedEvent? = null): FeedUIItem.FeedEventItem {
        // Convert timestamp into displayable time
        val timestampText = event
                .timestampDateTime
                ?.atZoneSameInstant(ZoneId.systemDefault())
                ?.toDisplayText(
                        BaseApplication.app
                )
        // Only "button" cells get buttonText; every other cell type leaves that argument to its
        // constructor default.
        return if (event.cellType != "button") {
            FeedUIItem.FeedEventItem(
                    event = event,
                    timestamp = MutableLiveData(timestampText),
                    title = MutableLiveData(event.title),
                    description = MutableLiveData(event.caption),
                    source = MutableLiveData(event.sourceText),
                    imageUrls = event.listingPreview?.images,
                    expanded = canExpand,
                    isParentOfGroup = isParent,
                    groupParent = groupedParent
            )
        } else {
            FeedUIItem.FeedEventItem(
                    event = event,
                    timestamp = MutableLiveData(timestampText),
                    title = MutableLiveData(event.title),
                    description = MutableLiveData(event.caption),
                    source = MutableLiveData(event.sourceText),
                    buttonText = mutableLiveData(event.button?.title),
                    imageUrls = event.listingPreview?.images,
                    expanded = canExpand,
                    isParentOfGroup = isParent,
                    groupParent = groupedParent
            )
        }
    }

    // Construct list of UI items for an event. If the notification has sub-items that have not
    // been seen; they should be separated out for the purpose of marking them as seen.
    private fun buildEventWithChildren(event: FeedEvent, canExpand: MutableLiveData<Boolean>?): List<FeedUIItem> {
        // The group row wraps the parent event built as a group parent, sharing the expand state
        // with the children built below.
        val groupParent = FeedUIItem.FeedGroupItem(createEventItem(event, canExpand, true))

        // The parent comes first, then the children in server order, each with groupParent
        // pointing at the group's event. A group whose events list is null yields just the parent
        // row.
        return mutableListOf<FeedUIItem>(groupParent).apply {
            val groupAction = event.action as? FeedAction.Group
            groupAction?.events?.let { events ->
                addAll(events.map { grouped ->
                    createEventItem(grouped, canExpand, groupedParent = event)
                })
            }
        }
    }

    /*
     Public facing interface of the view model
     */

    // Accessors for the livedata to monitor
    val progressVisibleLiveData: LiveData<Boolean> get() = progressVisible
    val swipeRefreshingLiveData: LiveData<Boolean> get() = swipeRefreshing
    val titleLiveData: MutableLiveData<Int> get() = title
    val emptyViewVisibilityLiveData: LiveData<Int> get() = emptyViewVisibility
    val placeholderVisibilityLiveData: MutableLiveData<Int> get() = placeholderVisibility
    /**
     * Every collector gets the same cached flow, so all of them see the same pages and the same
     * header placement.
     */
    val feedItems: Flow<PagingData<FeedUIItem>> get() = feedPagingData
    val loadingStatusLiveData: LoadingStatusLiveData get() = loadingStatus

    /**
     * Routes a tapped action to the matching one-shot LiveData, then records a click. Analytics
     * also fire for unmatched actions and for listings with missing data, but not for OpenWeb
     * without a url.
     */
    fun handleAction(action: FeedAction, event: FeedEvent) {

        // Route an action to a specific live data update
        when (action) {
            is FeedAction.ViewListing -> {
                action.listing?.let {
                    // return@let only leaves this block, so a listing missing its number or id
                    // publishes nothing and still reaches the analytics call.
                    val mlsNumber = it.mlsNumber ?: return@let
                    val listingId = it.listingId ?: return@let
                    val listingTarget = ListingTarget(mlsNumber, listingId, event.eventID)
                    listingToView.value = Event(listingTarget)
                }
            }
            is FeedAction.ViewListings -> {
                // A null listings list publishes nothing.
                action.listingsList?.let { listingsToView.value = Event(it) }
            }
            is FeedAction.OpenContactDetail -> {
                openContactDetail(action, event)
            }
            is FeedAction.OpenWeb -> {
                // This return leaves handleAction itself, so a null url skips
                // FeedAnalytics.sendClickedAnalytics.
                urlToOpen.value = action.url?.let { Event(it) } ?: return
            }
            is FeedAction.OpenSavedSearch -> {
                // Saved searches without an id are ignored.
                action.savedSearch?.let { search ->
                    search.takeIf { it.savedSearchId != null }?.let {
                        // Editable searches are fetched as full criteria off the main thread,
                        // while non-editable ones are opened as the feed supplied them.
                        if (it.savedSearchEditable) {
                            viewModelScope.launch(Dispatchers.IO) {
                                val criteria = AgentApiClient.getInstance().getSavedSearchCriteria(it.savedSearchId)
                                criteria.restoreSavedSearch = true
                                // A bounded search with null or empty geoJsonData goes to the
                                // bounded search modal; any other search, or a bounded one that
                                // already has geometry, goes to the normal search modal.
                                if (criteria.searchItem?.type == HomeOptions.SearchItem.BOUNDED_SEARCH && criteria.geoJsonData.isNullOrEmpty()) {
                                    // LiveData.value may only be set on the main thread, so the
                                    // result is switched back from IO before publishing.
                                    withContext(Dispatchers.Main) {
                                        this@ActivityFeedViewModel.boundedSearchCriteria.value = Event(criteria)
                                    }
                                } else {
                                    withContext(Dispatchers.Main) {
                                        this@ActivityFeedViewModel.savedSearchCriteria.value = Event(criteria)
                                    }

                                }
                            }
                        } else {
                            // Published synchronously, since this branch already runs on the
                            // caller's thread.
                            savedSearchToOpen.value = Event(it)

                        }
                    }

                }
            }
            else -> {}
        }

        FeedAnalytics.sendClickedAnalytics(event)
    }

    /**
     * Shows contact details directly when the action carries a contact id; otherwise, with a lead
     * id and source type, it looks the contact up over GraphQL. Progress for both paths is
     * reported under "contact_detail_load".
     */
    private fun openContactDetail(contactDetailAction: FeedAction.OpenContactDetail, event: FeedEvent) {

        // Publishes the target and then marks the lookup finished by storing Content with the id
        // under the contact key.
        fun setContactDetailEvent(contactId: String, contactName: String) {
            contactDetailToView.value = Event(
                    ContactDetailTarget(contactId, contactName, event.eventID)
            )
            loadingStatus.setLoadingStatus("contact_detail_load", Content(contactId))
        }

        // Function to load a contact and construct the ContactDetail to display
        fun setContactDetailEvent(contact: AgentContact) {
            // A fetched contact without an id ends the loading state with Loading(false) and
            // navigates nowhere.
            val contactId = contact.id ?: run {
                loadingStatus.setLoadingStatus("contact_detail_load", Loading(false))
                return
            }

            val context = getApplication<Application>().applicationContext ?: return
            // The name is derived from the contact fragment using the application context.
            val contactName = contact.displayName(context)

            setContactDetailEvent(contactId, contactName)
        }


        val contact = contactDetailAction.contact

        // Display contact from action
        if (contact != null) {
            // Returning here skips the lookup; when contactId is null the code falls through and
            // may query by lead instead.
            contact.contactId?.let {
                setContactDetailEvent(
                        it,
                        displayName(getApplication(), contact.firstName, contact.lastName)
                )
                return
            }
        }

        // Or, query for a new contact and display it
        contact?.let {
            val leadId = it.leadId
            val sourceType = it.sourceType
            // Without both lead id and source type nothing happens, and no loading status is set.
            if (leadId != null && sourceType != null) {

                // Credentials are read on the calling thread before the coroutine starts; either
                // one being null rules out both MLS-specific queries.
                val mlsUsername = MlsAuthenticationUtil.username
                val mlsPassword = MlsAuthenticationUtil.storedCredentials

                // Signal loading
                loadingStatus.setLoadingStatus("contact_detail_load", Loading(true))

                // Branch order decides the query: Matrix first, then Paragon, then the plain lead
                // query without credentials. Matrix configured but no stored password falls
                // through to the Paragon check and then to the plain query.
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        when {
                            isMatrixApiConfigured() && mlsUsername != null && mlsPassword != null -> {
                                val query = ContactFromLeadForMatrixAgentIdQuery(
                                        agentId = "me",
                                        sourceType = sourceType,
                                        refId = Input.optional(leadId),
                                        matrixUsername = Input.optional(mlsUsername),
                                        matrixPassword = Input.optional(mlsPassword)
                                )
                                // Only the first matching contact is used; a null or empty result
                                // resets the loading state on the main thread instead of
                                // navigating.
                                BaseApplication.app.apolloClient.query(query).toDeferred().await()
                                        .data?.agent?.contacts?.list?.firstOrNull()?.let { first ->
                                            withContext(Dispatchers.Main) {
                                                setContactDetailEvent(first.fragments.agentContact)
                                            }
                                        } ?: withContext(Dispatchers.Main) { loadingStatus.setLoadingStatus("contact_detail_load", Loading(false)) }
                            }

                            // Same lookup as the Matrix branch, passing the credentials as Paragon
                            // fields.
                            isParagonApiEnabled() && mlsUsername != null && mlsPassword != null -> {
                                val query = ContactFromLeadForParagonAgentIdQuery(
                                        agentId = "me",
                                        sourceType = sourceType,
                                        refId = Input.optional(leadId),
                                        paragonUsername = Input.optional(mlsUsername),
                                        paragonPassword = Input.optional(mlsPassword)
                                )
                                BaseApplication.app.apolloClient.query(query).toDeferred().await()
                                        .data?.agent?.contacts?.list?.firstOrNull()?.let { first ->
                                            withContext(Dispatchers.Main) {
                                                setContactDetailEvent(first.fragments.agentContact)
                                            }
                                        } ?: withContext(Dispatchers.Main) { loadingStatus.setLoadingStatus("contact_detail_load", Loading(false)) }
                            }

                            else -> {
                                // Fallback used when neither MLS API applies or credentials are
                                // missing; it sends only agent, source and lead id.
                                val query = ContactFromLeadQuery(
                                        agentId = "me",
                                        sourceType = sourceType,
                                        refId = Input.optional(leadId)
                                )
                                // Handles results the same way as the branches above.
                                BaseApplication.app.apolloClient.query(query).toDeferred().await()
                                        .data?.agent?.contacts?.list?.firstOrNull()?.let { first ->
                                            withContext(Dispatchers.Main) {
                                                setContactDetailEvent(first.fragments.agentContact)
                                            }
                                        } ?: withContext(Dispatchers.Main) { loadingStatus.setLoadingStatus("contact_detail_load", Loading(false)) }
                            }
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            // Any failure in the three queries becomes an error status with a
                            // generic message on the main thread and is then logged.
                            loadingStatus.setLoadingStatus("contact_detail_load", ErrorStatus(e, UserMessage.GENERIC_ERROR))
                        }
                        Timber.e(e, "ContactFromLead error")
                    }
                }
            }
        }
    }

    /**
     * Static checks for callers that have no view model instance.
     */
    companion object {

        /**
         * Whether this app offers the activity feed (setting "mraActivityFeedEnabled").
         */
        @JvmStatic
        val isEnabled: Boolean
            get() = AppConfig.getInstance().isEnabled("mraActivityFeedEnabled")

        /**
         * True only when the chat service has a current user whose type equals "verified-agent";
         * no current user gives false.
         */
        @JvmStatic
        fun isVerifiedAgent(): Boolean {
            ChatService.getInstance().currentUser?.let {
                return it.type == "verified-agent"
            }
            return false
        }

    }
}
