/*
 * The search criteria screen. It can show as a fragment view or as an alert dialog, and it binds
 * its views exactly once on whichever path comes first. All edits go to the FilterCriteria held by
 * searchViewModel2. Chips, grouped into one ListView per field kind, show the current values; a
 * click opens a picker whose listener writes back and calls onCriteriaChanged, which redraws every
 * chip. Picking a suggestion or pressing search runs triggerSearch, which may first fetch area
 * polygons. It then stores the criteria as JSON in preferences, asks the map activity to search
 * with them, and closes the screen.
 */
package com.aldevex.fragments

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.LifecycleOwner
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activities.CrmlsMapActivity
import com.aldevex.activities.MapActivity
import com.aldevex.config.AppConfig
import com.aldevex.events.NotificationEventBus
import com.aldevex.events.SearchChangedEvent
import com.aldevex.models.CriteriaRow
import com.aldevex.search.HomeOptions
import com.aldevex.search.RangeValue
import com.aldevex.search.SearchFieldType
import com.aldevex.tasks.BoundedSearchTask
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.widgets.ProgressButton
import com.google.android.material.chip.Chip
import java.text.DateFormat
import java.util.ArrayList

/**
 * The search criteria screen: a place search with suggestions, the CRMLS map's searches, the
 * configured search fields (mraSearchFieldList) as chips that open their pickers, reset, and the
 * search button that hands the criteria to the map.
 */
open class SearchCriteriaFragment : BaseDialogFragment() {

    /**
     * Shared with the activity, so the suggestions fragment and this screen edit the same criteria.
     */
    open val searchViewModel2: SearchSuggestionsViewModel by createViewModelLazy(
        SearchSuggestionsViewModel::class,
        SearchCriteriaFragmentActivityViewModelStore(this),
        SearchCriteriaFragmentActivityViewModelFactory(this)
    )

    /**
     * Created on first use; supplies the configured search list, the search field list and
     * per-field parameters.
     */
    private val brandedTheme: AppConfig by lazy(SearchCriteriaFragmentBrandedTheme)

    open val titleRes: Int
        get() = R.string.search_criteria_title

    /**
     * Read afresh on each access, so it always returns whatever criteria object the holder has at
     * that moment.
     */
    val criteria2: FilterCriteria
        get() = searchViewModel2.criteriaHolder.value

    /**
     * Set during binding; shows the loading state while an area's polygons are being fetched.
     */
    var searchButton2: ProgressButton? = null
        private set

    /**
     * The rows of each chip list, by section position: 0 option lists, 1 ranges, 2 dates, 3 check
     * boxes.
     */
    private val sections = SparseArray<ArrayList<CriteriaRow>>()
    /**
     * One adapter per section, under the same keys as sections, so refreshRows can redraw every
     * chip.
     */
    private val adapters = SparseArray<ArrayAdapter<CriteriaRow>>()
    /**
     * Set when a suggestion is picked, and handed to postSearchUpdate for subclasses to use.
     */
    private var titleChanged = false

    override fun getFragmentTag(): String? = TAG

    override val layoutId: Int
        get() = titleRes

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_criteria, container, false)
    }

    /**
     * Guards onCreateView. Whichever of onViewCreated or onStart comes first does the binding.
     * Because onStart runs again on every restart, this flag keeps it from binding a second time
     * and adding observers or radio buttons twice.
     */
    private var bound = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before binding, so the onStart that follows skips it.
        bound = true
        onCreateView(savedInstanceState)
    }

    /**
     * Shown as an alert, the content is the dialog's and no fragment view is made: the views are
     * bound once the dialog is there.
     */
    override fun onStart() {
        super.onStart()
        // Binds here only when there is no fragment view, meaning onViewCreated never ran, and a
        // dialog exists.
        if (!bound && dialog != null) {
            bound = true
            onCreateView(null)
        }
    }

    /**
     * The content view: the fragment's, or the dialog's when shown as an alert.
     */
    override fun getView(): View? = super.getView() ?: dialog?.window?.decorView

    /**
     * The view's lifecycle when the fragment has its own view; when shown as an alert, the
     * fragment's own lifecycle, so observers end with the fragment.
     */
    private val owner: LifecycleOwner
        get() = if (super.getView() != null) viewLifecycleOwner else this

    /**
     * Binds the views of the content view; subclasses find their own views after calling this.
     */
    open fun onCreateView(savedState: Bundle?) {
        // Nothing is bound without a content view.
        val root = view ?: return
        root.findViewById<SearchView>(R.id.search_view)?.let { searchView ->
            searchViewModel2.attachToSearchView(searchView)
            searchViewModel2.searchHint.observe(owner) { searchView.queryHint = it }
            // The chosen item's text is put back in the box without submitting it.
            criteria2.searchItem?.displayString?.let { searchView.setQuery(it, false) }
        }
        val suggestions = root.findViewById<View>(R.id.search_suggestions_container)
        // The suggestions list is a child fragment, which needs this fragment's own view.
        if (suggestions != null && super.getView() != null &&
            childFragmentManager.findFragmentById(R.id.search_suggestions_container) == null) {
            // commitNow adds the child at once; the lookup before it keeps a restored child from
            // being added a second time.
            childFragmentManager.beginTransaction()
                .replace(R.id.search_suggestions_container, SearchSuggestionsFragment())
                .commitNow()
        }
        searchViewModel2.searchFocused.observe(owner) {
            // Any value but true, including null, hides the list.
            suggestions?.visibility = if (it == true) View.VISIBLE else View.GONE
        }
        searchViewModel2.searchItemEvents.observe(owner) { event ->
            val item = event.getContentIfNotHandled() ?: return@observe
            root.findViewById<SearchView>(R.id.search_view)?.apply {
                setQuery(item.displayString, false)
                clearFocus()
            }
            titleChanged = true
            triggerSearch()
        }

        buildSearchChooser(root.findViewById(R.id.search_chooser))
        buildSections(root.findViewById(R.id.criteria_container))

        root.findViewById<View>(R.id.btn_reset)?.setOnClickListener {
            // Filters are reset in the view model, the query text is emptied, and the chips are
            // redrawn without their values.
            searchViewModel2.resetFilters()
            root.findViewById<SearchView>(R.id.search_view)?.setQuery("", false)
            refreshRows()
        }
        searchButton2 = root.findViewById(R.id.btn_search)
        searchButton2?.setOnClickListener { triggerSearch() }
        searchViewModel2.logOptionsOpened(requireActivity())
    }

    /**
     * On the CRMLS map, its searches (setting mraSearchList: id and name) to choose from: the choice is
     * kept ("searchContext") and posted as a SearchChangedEvent, on which the map takes the search's
     * role and searches again.
     */
    private fun buildSearchChooser(group: RadioGroup?) {
        // The group is left as laid out unless it exists and the host is a CrmlsMapActivity.
        if (group == null || activity !is CrmlsMapActivity) return
        val current = BaseApplication.appPreferences.getString("searchContext", null)
        for (search in brandedTheme.getBundleList("mraSearchList")) {
            val id = search.getString("id")
            val button = RadioButton(group.context).apply { text = search.getString("name") }
            group.addView(button)
            button.isChecked = id == current
            button.setOnClickListener {
                // Compared before writing, so the event tells whether the choice differs from the
                // one kept.
                val changed = id != BaseApplication.appPreferences.getString("searchContext", null)
                BaseApplication.appPreferences.edit().putString("searchContext", id).apply()
                NotificationEventBus.postSticky(SearchChangedEvent(id, changed))
            }
        }
        group.visibility = View.VISIBLE
    }

    private fun buildSections(container: LinearLayout?) {
        // Cleared first, so a rebuild from onSearchContextChange2 starts from nothing instead of
        // appending.
        sections.clear()
        adapters.clear()
        container?.removeAllViews()
        for (fieldData in brandedTheme.getBundleList("mraSearchFieldList")) {
            // Field entries that fromFieldData cannot turn into a row are skipped.
            val row = CriteriaRow.fromFieldData(fieldData) ?: continue
            // For example, fields price (MIN_MAX_RANGE), beds (MIN_RANGE) and pool (CHECKBOX) give
            // section 1 holding price and beds, in configuration order, and section 3 holding
            // pool; sections 0 and 2 stay absent.
            val position = when (row.fieldType) {
                SearchFieldType.OPTION_LIST -> 0
                SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE -> 1
                SearchFieldType.DATE -> 2
                SearchFieldType.CHECKBOX -> 3
            }
            (sections.get(position) ?: ArrayList<CriteriaRow>().also { sections.put(position, it) }).add(row)
        }
        // With no container the sections are still built, but nothing is shown.
        if (container == null) return
        // SparseArray keeps its keys ascending, so the lists always appear in section order 0 to 3
        // whatever the configuration order, and absent sections get no list.
        for (i in 0 until sections.size()) {
            val position = sections.keyAt(i)
            val listView = ListView(container.context)
            // Resource 0 is never inflated, since getView below makes the chip itself.
            val adapter = object : ArrayAdapter<CriteriaRow>(container.context, 0, sections.valueAt(i)) {
                override fun getView(index: Int, convertView: View?, parent: ViewGroup): View {
                    // A recycled chip is reused; otherwise a new one is inflated.
                    val chip = convertView as? Chip ?: LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_criteria_chip, parent, false) as Chip
                    bindChip(chip, getItem(index)!!)
                    return chip
                }
            }
            listView.adapter = adapter
            // Clicks go to ChipItemClickListener, which is given the section rows and this
            // section's position.
            listView.onItemClickListener = ChipItemClickListener(sections, position, this)
            adapters.put(position, adapter)
            container.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * A chip shows its field's title and its current value; a check box field shows as checked.
     */
    private fun bindChip(chip: Chip, row: CriteriaRow) {
        val criteria = criteria2
        // A range field titled Beds whose value displays as 2+ shows "Beds: 2+"; an option list
        // with nothing chosen shows only its title.
        val value: String? = when (row.fieldType) {
            SearchFieldType.OPTION_LIST -> criteria.getOptionValues(row.fieldName)
                .takeIf { it.isNotEmpty() }?.joinToString(", ")
            SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE ->
                criteria.getRangeValue(row.fieldName)?.displayString()
            SearchFieldType.DATE -> criteria.getDateValue(row.fieldName)
                ?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) }
            // Check box fields show no value text; their state shows as the chip's checked mark.
            SearchFieldType.CHECKBOX -> null
        }
        chip.text = if (value != null) "${row.title}: $value" else row.title
        chip.isCheckable = row.fieldType == SearchFieldType.CHECKBOX
        chip.isChecked = row.fieldType == SearchFieldType.CHECKBOX && criteria.getBooleanValue(row.fieldName)
        // The list handles the click, not the chip.
        chip.isClickable = false
        // A focusable child in a ListView row stops the list's item click from firing, so focus is
        // turned off too.
        chip.isFocusable = false
    }

    private fun refreshRows() {
        for (i in 0 until adapters.size()) {
            // Notifying re-runs getView, so every chip reads the criteria again through bindChip.
            adapters.valueAt(i).notifyDataSetChanged()
        }
    }

    /**
     * Opens the picker of the clicked field, or flips a check box field.
     */
    fun onFieldClicked(position: Int, view: View, index: Int, bundle: Bundle) {
        // Without a field name, or with a type that fromString cannot read, the click does
        // nothing.
        val fieldName = bundle.getString(CriteriaRow.FIELD_NAME) ?: return
        val fieldType = SearchFieldType.fromString(bundle.getString(CriteriaRow.FIELD_TYPE)) ?: return
        val title = bundle.getString(CriteriaRow.TITLE)
        val criteria = criteria2
        val dialog: BaseDialogFragment = when (fieldType) {
            SearchFieldType.CHECKBOX -> {
                // A check box flips in place and returns before any dialog is made.
                criteria.setBooleanValue(fieldName, !criteria.getBooleanValue(fieldName))
                onCriteriaChanged()
                return
            }
            SearchFieldType.OPTION_LIST -> OptionSelectDialogFragment().apply {
                // The field's configured option list is used first, otherwise HomeOptions' own
                // list for the field.
                setOptionList(brandedTheme.searchFieldParams(fieldName)?.getParcelable("optionList")
                    ?: HomeOptions.optionList(fieldName))
                setMultiSelect(true)
                setSelectedItems(criteria.getOptionValues(fieldName))
                setSelectionListener { _, items ->
                    criteria.setOptionValues(fieldName, ArrayList(items))
                    onCriteriaChanged()
                }
            }
            SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE ->
                RangePickerDialogFragment().apply {
                    val options = HomeOptions.optionList(fieldName)
                    // A MAX_RANGE field gets only maximum options, MIN_RANGE only minimum options,
                    // and MIN_MAX_RANGE both, all taken from the same option list.
                    if (fieldType != SearchFieldType.MAX_RANGE) setMinOptions(options)
                    if (fieldType != SearchFieldType.MIN_RANGE) setMaxOptions(options)
                    setSelectedRange(criteria.getRangeValue(fieldName))
                    setRangeListener { _, rangeValue: RangeValue ->
                        criteria.setRangeValue(fieldName, rangeValue.takeIf { it.hasValue() })
                        onCriteriaChanged()
                    }
                }
            SearchFieldType.DATE -> DatePickerDialogFragment().apply {
                criteria.getDateValue(fieldName)?.let { setSelectedDate(it) }
                setOnDateSetListener { _, calendar ->
                    criteria.setDateValue(fieldName, calendar.time)
                    onCriteriaChanged()
                }
            }
        }
        dialog.setDialogTitle(title)
        // Shown through the child fragment manager, so the picker belongs to this screen.
        FragmentNavigator.showDialog(childFragmentManager, dialog)
    }

    private fun onCriteriaChanged() {
        // Marks the criteria as changed, has the holder refresh so its observers hear of it, then
        // redraws the chips.
        criteria2.isUpdated = true
        searchViewModel2.criteriaHolder.refresh()
        refreshRows()
    }

    /**
     * Runs the search with the current criteria. An area search item is first turned into its
     * polygons (PolygonCallback calls this again once they are in).
     */
    fun triggerSearch() {
        val criteria = criteria2
        val item = criteria.searchItem
        when (item?.type) {
            HomeOptions.SearchItem.SERVER_AREA -> {
                val url = item.url
                // Polygons are fetched only if none are held yet and there is a URL to fetch from.
                // Once geoJsonData is filled, the second pass goes on to a bounded region search.
                if (criteria.geoJsonData.isNullOrEmpty() && !url.isNullOrEmpty()) {
                    searchButton2?.setIsLoading(true)
                    BoundedSearchTask(PolygonCallback(criteria, this, item)).execute(url)
                    return
                }
                criteria.locationSearchType = HomeOptions.SearchType.REGION_MAP
                criteria.isBoundedSearch = true
            }
            HomeOptions.SearchItem.LISTING -> {
                // A listing search keys on the item's searchTitle as the MLS number and titles the
                // results with its display text.
                criteria.mlsNumber = item.searchTitle
                criteria.searchTitle = item.displayString
            }
            // Current location switches to a GPS search; any other type, or no item at all, leaves
            // the search type as it is.
            HomeOptions.SearchItem.CURRENT_LOCATION -> criteria.locationSearchType = HomeOptions.SearchType.GPS
            else -> {}
        }
        item?.let { searchViewModel2.savePreviousItem(it) }
        searchViewModel2.logSearchRun(criteria)
        // The criteria must be stored before postListingSearchEvent runs, because the map then
        // searches with the stored ones.
        postSearchUpdate(criteria, item?.type, titleChanged)
        postListingSearchEvent()
    }

    /**
     * Keeps the criteria as the ones the map searches with next.
     */
    open fun postSearchUpdate(searchCriteria: FilterCriteria, searchItem: HomeOptions.SearchItem?, titleChanged: Boolean) {
        searchCriteria.isUpdated = true
        // Readied for storage before being serialized.
        searchCriteria.prepareToBeStored()
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the map's search that follows already reads the new JSON.
        BaseApplication.appPreferences.edit().putString("filterCriteria", searchCriteria.toJson()).apply()
    }

    /**
     * Has the map run the search with the kept criteria, and closes this screen.
     */
    open fun postListingSearchEvent() {
        (activity as? MapActivity)?.searchWithCurrentCriteria()
        dismissOrPop()
    }

    /**
     * The MLS search context changed: the configured fields are shown anew.
     */
    fun onSearchContextChange2() {
        // With no view the container is null, so the sections are rebuilt but no lists are shown.
        buildSections(view?.findViewById(R.id.criteria_container))
    }

    companion object {
        /**
         * Returned by getFragmentTag.
         */
        const val TAG = "SearchCriteriaFragment"

        @JvmStatic
        fun newInstance(): SearchCriteriaFragment = SearchCriteriaFragment()
    }
}
