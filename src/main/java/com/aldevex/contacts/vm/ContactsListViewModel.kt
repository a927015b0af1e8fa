/*
 * Backs a contacts list screen. Contacts are paged from a data source factory that is given the
 * search query and the combined filter predicate, and any contact the current predicate rejects is
 * dropped. Loading status is turned into flags for a progress bar, swipe refresh and an empty-feed
 * view. Filter checkboxes live in filterGroups, and their checked values feed FilterListLiveData,
 * which rebuilds the predicate through combinedFilter after each change. beginContactSync uploads
 * device contacts and deleteContact hides one; both invalidate the current paging source so the
 * list reloads.
 */
package com.aldevex.contacts.vm

import android.app.Application
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.flatMap
import androidx.paging.map
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Error
import com.apollographql.apollo.api.Input.Companion.absent
import com.apollographql.apollo.api.Input.Companion.fromNullable
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.BaseApplication
import com.aldevex.CreateContactsMutation
import com.aldevex.DrawableResources
import com.aldevex.StringResources2
import com.aldevex.UpdateContactMutation
import com.aldevex.config.isApiEnabled
import com.aldevex.contacts.convert.sourceTypes
import com.aldevex.contacts.models.SourceType
import com.aldevex.contacts.models.SourceTypeFilter
import com.aldevex.contacts.network.ContactsDataSourceFactory
import com.aldevex.contacts.network.ContactsDownloader
import com.aldevex.fragment.AgentContact
import com.aldevex.type.ContactEmailAddressInput
import com.aldevex.type.ContactPhoneNumberInput
import com.aldevex.type.CreateContactInput
import com.aldevex.type.UpdateContactInput
import com.aldevex.util.PreviousValueLiveData
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.LoadingStatusLiveData
import com.aldevex.util.loading.LoadingUIElement
import com.aldevex.util.loading.UserMessage
import com.aldevex.viewmodel.NetworkAwareViewModel
import dev.jaldalix.ktx.event.Event
import dev.jaldalix.ktx.eventLiveData
import dev.jaldalix.ktx.mutableLiveData
import dev.jaldalix.ktx.toObservableList
import com.tomash.androidcontacts.contactgetter.main.ContactsGetterBuilder
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ContactsListViewModel(application: Application) : NetworkAwareViewModel(application) {
    init {
        // Injection has to run here, before the property initializers below, because Kotlin runs
        // init blocks and initializers in declaration order and contactsDownloader reads client.
        BaseApplication.requireInstance().appComponent.inject(this)
    }

    @Inject
    lateinit var client: ApolloClient

    val titleRes = mutableLiveData(StringResources2.contacts_title)

    val loadingStatus = LoadingStatusLiveData(LoadingUIElement.PROGRESS_BAR)

    val contactsDownloader =
        ContactsDownloader(BaseApplication.requireInstance().database, client, mutableLiveData(true), loadingStatus)
    val searchQuery = mutableLiveData("")

    /**
     * One checkbox. checked keeps its previous value so FilterCheckObserver can ignore emissions
     * that repeat it, and filter is the test applied while the box is checked.
     */
    data class Filter<T>(
        val id: Int,
        val titleRes: Int,
        val iconRes: Int? = null,
        val defaultChecked: Boolean,
        val checked: PreviousValueLiveData<Boolean> = PreviousValueLiveData(defaultChecked),
        val filter: (T) -> Boolean
    )

    enum class MatchStrategy { ANY, ALL }

    /**
     * With noneMatch true, a group that has no checked filter lets every item through, whatever
     * its matchStrategy.
     */
    data class FilterGroup<T>(
        val id: Int,
        val titleRes: Int,
        val iconRes: Int? = null,
        val filters: Collection<Filter<T>>,
        val exclusive: Boolean = false,
        val matchStrategy: MatchStrategy = MatchStrategy.ANY,
        val noneMatch: Boolean = true
    )

    /**
     * Builds one unchecked filter per SourceTypeFilter that has a string resource, and leaves out
     * MLS unless the API is enabled. A contact passes a filter when its source types share at
     * least one entry with the filter's. The id is the position after the MLS step, so an entry
     * dropped for a null resource leaves a gap in the ids.
     */
    private fun sourceTypeFilters(): List<Filter<AgentContact>> {
        val apiEnabled = isApiEnabled()
        return SourceTypeFilter.values().filter { apiEnabled || it != SourceTypeFilter.MLS }.mapIndexedNotNull { index, filter ->
            val stringRes = filter.stringRes
            if (stringRes != null) {
                Filter(index, stringRes, defaultChecked = false,
                    filter = { agentContact: AgentContact -> filter.sourceTypes.any { agentContact.sourceTypes().contains(it) } })
            } else {
                null
            }
        }
    }

    /**
     * Holds a single ANY group with noneMatch true, so while nothing is checked every contact is
     * shown.
     */
    val filterGroups = mutableLiveData(listOf(
        FilterGroup(0, StringResources2.filter, DrawableResources.ic_filter_list_black_24dp, sourceTypeFilters())
    ).toObservableList())

    /**
     * Each new list value gets a fresh FilterListLiveData that observes the checkboxes of that
     * list only.
     */
    val combinedFilterData: LiveData<(AgentContact) -> Boolean> =
        filterGroups.switchMap(FilterListMapper(this)::apply)

    /**
     * Lazy, so the factory is built on first use, which is either the pager creating a source or a
     * handler invalidating one.
     */
    val dataSourceFactory by lazy {
        ContactsDataSourceFactory(
            viewModelScope,
            loadingStatus,
            searchQuery,
            combinedFilterData
        )
    }

    /**
     * The first load asks for 1000 items and each later page asks for 500, with no placeholders.
     */
    private val pager = Pager(
        config = PagingConfig(
            pageSize = 500,
            enablePlaceholders = false,
            initialLoadSize = 1000
        )
    ) {
        dataSourceFactory.createPagingSource()
    }

    /**
     * Filtering runs on each page after it loads and reads the predicate's value at that moment,
     * so a page can come out shorter than the page size. cachedIn shares the transformed stream
     * among collectors for as long as viewModelScope lives.
     */
    val pagingData: Flow<PagingData<AgentContact>> =
        pager.flow.map { pagingData ->
            pagingData.map { it.toAgentContact() }.flatMap { agentContact ->
                val filter = combinedFilterData.value
                // While no predicate has been set, null?.invoke gives null, which is not false, so
                // the contact is kept.
                if (filter?.invoke(agentContact) != false) {
                    listOf(agentContact)
                } else {
                    emptyList()
                }
            }
        }.cachedIn(viewModelScope)

    val feedVisibility: LiveData<Int> = MediatorLiveData<Int>().apply {
        // The empty-feed view stays hidden until the first loading status arrives.
        value = View.GONE
        addSource(loadingStatus, FeedVisibilityObserver(this, this@ContactsListViewModel))
    }

    val swipeRefreshing: LiveData<Boolean> = loadingStatus.map {
        // True only while a load is running that uses the swipe-refresh element. Because this is a
        // LiveData map, the reset below happens only while swipeRefreshing has an active observer.
        val s = it.loading && it.loadingUIElement == LoadingUIElement.SWIPE_REFRESH
        // Once the swipe refresh ends, the element goes back to the default one.
        if (!it.loading && it.loadingUIElement == LoadingUIElement.SWIPE_REFRESH) loadingStatus.updateLoadingUIElement()
        s
    }

    val progressBarVisible: LiveData<Boolean> = loadingStatus.map(ProgressBarMapper()::apply)

    /**
     * Reads every device contact on the calling thread before any coroutine starts, and marks
     * "create_contacts" as loading.
     */
    fun beginContactSync() {
        loadingStatus.setLoadingStatus("create_contacts", Loading(true))
        val androidContactGetter = ContactsGetterBuilder(getApplication())
        androidContactGetter.allFields()
        val androidContacts = androidContactGetter.buildList()

        val createContactInputs = androidContacts.map { androidContact ->
            with(androidContact) {
                // Each email and phone gets a new random UUID on every sync, so syncing the same
                // contact twice sends different identifiers. Missing fields are sent as absent.
                val emails = emailList.filterNotNull().map { ContactEmailAddressInput(it.mainData?.let { value -> fromNullable(value) } ?: absent(),
                    it.labelName?.let { value -> fromNullable(value) } ?: absent(),
                    fromNullable(UUID.randomUUID().toString()), fromNullable(SourceType.AddressBook.key)) }

                val phones = phoneList.filterNotNull().map { ContactPhoneNumberInput(it.labelName?.let { value -> fromNullable(value) } ?: absent(),
                    it.mainData?.let { value -> fromNullable(value) } ?: absent(), fromNullable(UUID.randomUUID().toString()), fromNullable(SourceType.AddressBook.key)) }

                val name = nameData
                // Blank names are sent as absent instead of as empty strings.
                val firstName = name.firstName.takeIf { it.isNotBlank() }?.let { fromNullable(it) } ?: absent()
                val lastName = name.surname.takeIf { it.isNotBlank() }?.let { fromNullable(it) } ?: absent()
                // The device contact id is sent as a string together with the AddressBook source
                // type.
                CreateContactInput(absent(), fromNullable(emails), firstName, lastName, absent(), fromNullable(phones), absent(), id.toString(),
                    SourceType.AddressBook.key)
            }
        }

        // The request runs on GlobalScope, so it is not cancelled when the view model is cleared.
        // Results switch to Main before touching LiveData.
        GlobalScope.launch(Dispatchers.IO) {
            val await = try {
                client.mutate(CreateContactsMutation(createContactInputs)).toDeferred().await()
            } catch (e: Exception) {
                Timber.e(e)
                // A thrown request is reported as a failed sync: null contacts lead
                // handleContactsCreated to set the error status.
                withContext(Dispatchers.Main) { handleContactsCreated(null, null) }
                return@launch
            }
            withContext(Dispatchers.Main) {
                // When the response carries no createContacts payload, the loading status is only
                // cleared: no error message is shown and the response errors are not logged.
                await.data?.createContacts?.let {
                    handleContactsCreated(
                        it.contacts?.mapNotNull { contact -> contact?.fragments?.agentContact },
                        await.errors
                    )
                } ?: run {
                    loadingStatus.setLoadingStatus("create_contacts", Loading(false))
                }
            }
        }
    }

    /**
     * On success the created contacts replace the Loading entry under the same key, and the paging
     * source is invalidated so the list reloads. On failure the user gets the sync error message.
     * Response errors are logged at debug level in both cases.
     */
    private fun handleContactsCreated(contacts: Collection<AgentContact>?, errors: List<Error>?) {
        if (contacts != null) {
            loadingStatus.setLoadingStatus("create_contacts", Content(contacts))
            dataSourceFactory.pagingSource?.invalidate()
        } else {
            loadingStatus.setLoadingStatus(
                "create_contacts",
                ErrorStatus(userMessage = UserMessage(StringResources2.sync_contacts_error_message))
            )
        }
        errors?.forEach { Timber.d(it.message) }
    }

    /**
     * Returns a predicate that reads the checkbox states each time it is called, not when it is
     * built. Every group must pass, and a null or empty collection accepts everything.
     */
    fun <T> combinedFilter(filterGroups: Collection<FilterGroup<T>>?): (T) -> Boolean =
        { agentContact ->
            if (filterGroups.isNullOrEmpty()) true else filterGroups.all { filterGroup ->
                passes(filterGroup,
                    agentContact
                )
            }
        }

    /**
     * Example: an ANY group with A and B checked passes a contact that matches only B. With
     * nothing checked and noneMatch false, ANY rejects every item and ALL accepts every item. A
     * null checked value counts as unchecked.
     */
    private fun <T> passes(filterGroup: FilterGroup<T>, agentContact: T): Boolean {
        val selectedFilters = filterGroup.filters.filter { it.checked.value == true }
        return when {
            filterGroup.noneMatch && selectedFilters.isEmpty() -> true
            else -> when (filterGroup.matchStrategy) {
                MatchStrategy.ANY -> {
                    if (selectedFilters.isEmpty()) false else selectedFilters.any { it.filter(agentContact) }
                }
                MatchStrategy.ALL -> {
                    if (selectedFilters.isEmpty()) true else selectedFilters.all { it.filter(agentContact) }
                }
            }
        }
    }

    val refreshEvent = eventLiveData<Boolean>()
    fun triggerRefresh() {
        refreshEvent.value = Event(true)
    }

    /**
     * Hides the contact on the server by sending hidden set to true; every other field is absent.
     * The coroutine runs in viewModelScope, so it is cancelled if the view model is cleared first.
     */
    fun deleteContact(agentContact: AgentContact) {
        viewModelScope.launch {
            try {
            client.mutate(
                UpdateContactMutation(
                    input = UpdateContactInput(
                        id = fromNullable(agentContact.id),
                        sourceType = SourceType.HomeSpotter.key,
                        hidden = fromNullable(true),
                        photoUrl = absent(),
                        firstName = absent(),
                        lastName = absent(),
                        notes = absent(),
                        emailAddresses = absent(),
                        phoneNumbers = absent()
                    )
                )
            ).toDeferred().await()
            } catch (e: Exception) {
                // On failure the cached contact and the list are left unchanged.
                Timber.e(e)
                return@launch
            }
            // The hidden contact leaves the cache, and the list reloads without it.
            agentContact.id?.let { BaseApplication.app.database.getContactDao().delete(it) }
            dataSourceFactory.pagingSource?.invalidate()
        }
    }
}
