/*
 * Backs a search bar with a list of suggestions, the remembered previous searches, the active
 * filter criteria and search analytics. Text typed into an attached SearchView goes into
 * queryText, which starts a background suggestions request. The suggestions list shows the remote
 * results when there are any; otherwise it shows a current-location entry followed by the stored
 * previous items. Selecting an item writes it into the shared FilterCriteria held by
 * criteriaHolder, notifies observers of that holder and emits a one-shot event.
 */
package com.aldevex.viewmodel

import android.app.Activity
import android.app.Application
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.analytics.AnalyticsEventFactory
import com.aldevex.analytics.HsAnalytics
import com.aldevex.apis.agent.AgentApiClient
import com.aldevex.apis.MraSearchItem
import com.aldevex.search.HomeOptions
import com.aldevex.util.LocationHelper
import com.aldevex.util.RegionUtils
import com.aldevex.StringResources2
import dev.jaldalix.ktx.event.Event
import dev.jaldalix.ktx.ValueHolder
import dev.jaldalix.ktx.combine
import dev.jaldalix.ktx.mutableLiveData
import g.h.a.a.e_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SearchSuggestionsViewModel @JvmOverloads constructor(
        application: Application,
        criteria: FilterCriteria? = null
) : NetworkAwareViewModel(application) {

    val searchFocused = mutableLiveData<Boolean>()
    val queryText = mutableLiveData("")

    /**
     * Each new query text replaces the previous builder as the source, so only the latest query's
     * results are emitted.
     */
    private val remoteSuggestions: LiveData<List<MraSearchItem>> = queryText.switchMap { query ->
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(getSearchSuggestions(query))
        }
    }
    private val previousItemsStore = e_2(BaseApplication.appPreferences,
            "previousSearchItems",
            "")
    /**
     * A null or empty stored JSON string gives an empty list, as does a parse that returns null.
     * Entries without a display string are dropped, and each remaining entry is marked as a
     * default item.
     */
    private val previousItems = previousItemsStore.map { json ->
        val fromJson = if (json.isNullOrEmpty()) {
            null
        } else {
            MraSearchItem.fromJsonList(json)
        } ?: emptyList()
        fromJson.asSequence().filter { !it.displayString.isNullOrEmpty() }.map { item ->
            item.also {
                it.isDefault = true
            }
        }.toList()
    }


    /**
     * The current-location entry always comes first, followed by the previous items in stored
     * order; with two stored items the list has three entries.
     */
    private val currentLocationItems = previousItems.map { items ->
        MraSearchItem.fromType(HomeOptions.SearchItem.CURRENT_LOCATION).also {
            it.displayString = HomeOptions.SearchItem.CURRENT_LOCATION.fullName
        }.let { mutableListOf<MraSearchItem>(it).also { list -> list.addAll(items) } }
    }

    /**
     * Non-empty remote results win; an empty or missing remote list falls back to the local list,
     * then to an empty list.
     */
    val suggestions =
            remoteSuggestions.combine(currentLocationItems) { remote, local ->
                remote?.takeIf { it.isNotEmpty() } ?: local ?: emptyList()
            }

    val loading = mutableLiveData(false)


    /**
     * The value stays unset when the resolved string is empty. Above API 24 the legacy HTML mode
     * flag is passed explicitly.
     */
    val searchHint: LiveData<Spanned> = object : LiveData<Spanned>() {
        init {
            getStringRes(if (RegionUtils.isCanada())
                StringResources2.search_hint_ca
            else
                StringResources2.search_hint).let {
                if (!TextUtils.isEmpty(it))
                    value = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) else
                        Html.fromHtml(it)
            }

        }
    }

    val criteriaHolder = ValueHolder(
            criteria
                    ?: buildDefaultCriteria()
    )

    /**
     * This is a separate copy of the starting criteria, so later edits through criteriaHolder do
     * not change it.
     */
    val defaultCriteria = ValueHolder(criteriaHolder.value.createCopy())

    private var filterValues: MutableMap<String, String> = mutableMapOf()

    val selectedItem = criteriaHolder.map { it.searchItem }

    val searchItemEvents = RecentValueLiveData<Event<MraSearchItem?>>()

    /**
     * Saved criteria are reused with the category and MLS fields cleared, or a fresh
     * FilterCriteria is made if none is saved. Any search type other than LIST or REGION_LIST is
     * replaced with LAST_MAP.
     */
    private fun buildDefaultCriteria(): FilterCriteria {
        val criteria = with(BaseApplication.requireInstance()) {
            getSavedCriteria()?.apply {
                searchCategory = null
                mlsNumber = null
                mlsId = 0
            } ?: FilterCriteria()
        }
        if (!LocationHelper.isVowAccepted())
            criteria.clearVowRestrictedFields()
        if (criteria.locationSearchType != HomeOptions.SearchType.LIST &&
                criteria.locationSearchType != HomeOptions.SearchType.REGION_LIST) {
            criteria.locationSearchType = HomeOptions.SearchType.LAST_MAP
        }
        return criteria
    }

    /**
     * Records when each value is set, so observers can tell a value set just now from one replayed
     * when they start observing.
     */
    class RecentValueLiveData<T>(private val maxAgeMillis: Long = 500) : MutableLiveData<T>() {
        private var lastUpdatedMillis: Long? = null

        override fun setValue(value: T?) {
            lastUpdatedMillis = System.currentTimeMillis()
            super.setValue(value)
        }

        /**
         * Returns false if no value has been set yet; with the default 500 ms, a value set 300 ms
         * ago counts as fresh.
         */
        fun isFresh() = lastUpdatedMillis?.let {
            System.currentTimeMillis() - it < maxAgeMillis
        } ?: false
    }


    fun logResetSearch() {
        HsAnalytics.trackEvent("search", "reset search", "from search criteria")
    }

    // Search bar was tapped.
    fun logSearchBarTapped() {
        HsAnalytics.track(AnalyticsEventFactory.create("Connect Autocomplete Search Bar Clicked"))
        HsAnalytics.trackEvent("search", "tap autocomplete search bar")
    }


    // Search for some address/zip/whatever.
    fun logOptionSelected(searchItemType: HomeOptions.SearchItem) {
        HsAnalytics.track(
                AnalyticsEventFactory.create(
                        "Connect Autocomplete Option Selected",
                        "search_type",
                        searchItemType.jsonName
                )
        )
        HsAnalytics.trackEvent("search", "chose autocomplete")
    }

    fun logOptionsOpened(activity: Activity) {
        HsAnalytics.track(AnalyticsEventFactory.create("Connect Search Options Opened"))
        HsAnalytics.trackScreen(activity, "search filter")
        HsAnalytics.trackEvent("search", "open search filters")
    }

    fun logSearchRun(searchCriteria: FilterCriteria, type: String = "filtered") {
        HsAnalytics.track(AnalyticsEventFactory.createWithCriteria(
                "Connect Search Run",
                searchCriteria,
                "search_type",
                type
        ))
        HsAnalytics.trackEvent("search", "hit search button")
    }

    /**
     * Does nothing when the item equals the current one. Otherwise it may clear the fields tied to
     * the old item, stores the new item, optionally emits an event and logs the item's type if it
     * has one.
     */
    fun selectSearchItem(item: MraSearchItem?, resetFields: Boolean = true, suppressEvent: Boolean = false) {
        if (criteriaHolder.value.searchItem != item) {
            if (resetFields)
                criteriaHolder.value.resetSearchItemFields()
            criteriaHolder.value.searchItem = item
            // re-set the same value so observers are notified
            criteriaHolder.value = criteriaHolder.value
            if (!suppressEvent) {
                searchItemEvents.value = Event(item)
            }
            item?.type?.let {
                logOptionSelected(it)
            }
        }
    }

    fun attachToSearchView(searchView: SearchView) {
        // Updates and logs only on a real change of focus, and logs the tap only when the bar
        // gains focus.
        searchView.setOnQueryTextFocusChangeListener { view, hasFocus ->
            if (hasFocus != searchFocused.value) {
                searchFocused.value = hasFocus
                if (hasFocus)
                    logSearchBarTapped()
            }
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                queryText.value = newText
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // select dismiss, otherwise most likely item on submit
                viewModelScope.launch {
                    // A new request is made for the submitted text. The dismiss item is chosen if
                    // present, otherwise the last suggestion; nothing is selected when the list is
                    // empty.
                    getSearchSuggestions(query)?.let { suggestions ->
                        suggestions.find { it.isDismissItem } ?: suggestions.lastOrNull()
                    }?.let { item ->
                        selectSearchItem(item)
                    }
                }
                return true
            }
        })
    }

    fun clearPreviousItems() {
        // Setting the store to null makes previousItems emit an empty list.
        previousItemsStore.value = null
        logClearSearch()
    }

    /**
     * Sets loading to true on the main thread before the request and back to false after it. A
     * blank or null query returns an empty list without calling the API, and a location is sent
     * only when permission is granted.
     */
    suspend fun getSearchSuggestions(query: String?): List<MraSearchItem> {
        withContext(Dispatchers.Main) {
            loading.value = true
        }
        val results: List<MraSearchItem> = withContext(Dispatchers.IO) {
            if (query.isNullOrBlank())
                emptyList()
            else {
                val location = if (LocationHelper.hasLocationPermission()) LocationHelper.currentLocation() else null
                with(AgentApiClient.getInstance()) {
                    this.searchSuggestions(query, location)
                            ?: emptyList()
                }
            }
        }
        withContext(Dispatchers.Main) {
            loading.value = false
        }

        return results
    }

    /**
     * Items are removed by equality and the rest are written back as JSON; nothing is written
     * while previousItems holds no value.
     */
    fun removePreviousItems(item: Collection<MraSearchItem>) {
        previousItems.value?.toMutableList()?.also {
            it.removeAll(item)
        }?.let { items ->
            previousItemsStore.value = MraSearchItem.toJsonList(items)
        }
    }

    /**
     * The search item is cleared first, then both criteria objects are set to their defaults and
     * filterValues is rebuilt from the defaults with keys of "option" plus the field name. Boolean
     * fields are always written as "true" or "false"; date, range and option fields are written
     * only when they have a non-null value.
     */
    fun resetFilters() {
        selectSearchItem(null)
        filterValues.clear()
        defaultCriteria.value.setDefaultValues()
        val criteria = criteriaHolder.value
        criteria.setDefaultValues()
        criteria.booleanFieldNames.forEach {
            filterValues["option" + it] = if (criteria.getBooleanValue(it)) "true" else "false"
        }
        criteria.dateFieldNames.forEach {
            criteria.getDateValue(it)?.toString()?.let { value ->
                filterValues["option" + it] = value
            }
        }
        criteria.getRangeFieldNames().forEach {
            criteria.getRangeValue(it)?.toString()?.let { value ->
                filterValues["option" + it] = value
            }
        }
        criteria.optionFieldNames.forEach {
            criteria.getOptionValues(it)?.toString()?.let { value ->
                filterValues["option" + it] = value
            }
        }
        // Observers of criteriaHolder are notified once, after all the fields are reset.
        criteriaHolder.refresh()
        logResetSearch()
    }

    fun savePreviousItem(itemToSave: MraSearchItem) {
        // The current-location entry is never stored, since currentLocationItems always adds it.
        if (itemToSave.type == HomeOptions.SearchItem.CURRENT_LOCATION)
            return
        previousItems.value?.toMutableList()?.also { items ->
            val savedItem = items.find { it == itemToSave }
            // An item already in the list moves to the front and the list keeps its length; for
            // example, [A, B, C] with B saved becomes [B, A, C].
            if (savedItem != null) {
                items.remove(savedItem)
                items.add(0, savedItem)
                previousItemsStore.value = MraSearchItem.toJsonList(items)
                // returns from savePreviousItem, skipping the save below
                return
            } else if (items.size >= 5) {
                Timber.d("Previous item too large; removing last item")
                items.removeAt(items.lastIndex)
            }
            // force to false just in case it came in as true
            itemToSave.isDismissItem = false
            items.add(0, itemToSave)
            Timber.d("Previous item size: ${items.size}")
        }?.let { items ->
            previousItemsStore.value = MraSearchItem.toJsonList(items)
        }
    }

    fun logClearSearch() {
        HsAnalytics.trackEvent("search", "clear search", "from search criteria")
    }
}
