/*
 * Holds the full state of a property search and moves it between JSON and Android parcels. That
 * state covers the location region, drawn polygons, identifiers, paging and sort settings, and
 * four name-keyed maps of checkbox, date, range and option-list filter values. reset and
 * setDefaultValues fill the values from the app configuration, and the typed setters change them
 * afterwards; clearVowRestrictedFields and requiresVowAgreement both walk the same configured list
 * of restricted fields. setLocationSearchRegion and the isMapSearchMode setter keep the map-search
 * flag and locationSearchType in step. requiresUpdateSinceLastQuery and isDefaultCriteria compare
 * one criteria against a previous query or against freshly built defaults, and writeToParcel and
 * ParcelCreator must handle fields in exactly the same order.
 */
package com.aldevex

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.aldevex.apis.MraSearchItem
import com.aldevex.apis.MraSearchItemSerializer
import com.aldevex.config.AppConfig
import com.aldevex.di.network.NetworkModule
import com.aldevex.models.BaseModel
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.CoordinateRegionPolygon
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeOptions
import com.aldevex.search.HomeOptions.PropertyStatus
import com.aldevex.search.HomeOptions.SearchItem
import com.aldevex.search.HomeOptions.SearchType
import com.aldevex.search.HomeSearchManager
import com.aldevex.search.OptionItem
import com.aldevex.search.OptionList
import com.aldevex.search.PropertyField
import com.aldevex.search.RangeValue
import com.aldevex.search.SearchFieldType
import com.aldevex.search.SortField
import dev.jaldalix.ktx.replaceWith
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import timber.log.Timber
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Serializable state of one search. The four private maps key filter values by field name:
 * booleanFields for checkboxes, dateFields for dates, rangeFields for min/max ranges and
 * optionFields for the selected option items of list fields. The region is marked polymorphic, so
 * JSON encoding needs the serializers module that toJson and fromJson install. Private properties
 * with a leading underscore are reached through accessors that add side effects or null handling.
 */
@Serializable
data class FilterCriteria(
    @Polymorphic private var _locationSearchRegion: CoordinateRegion? = null,
    var mapCenterCoordinate: Coordinate? = null,
    private var _mapPolygonRegions: MutableList<CoordinateRegionPolygon>? = null,
    var locationSearchAddress: String? = null,
    var locationSearchCityOrZipCode: String? = null,
    var searchTitle: String? = null,
    var geoJsonData: String? = null,
    private var _mlsNumber: String? = null,
    var mlsNumbers: MutableList<String> = ArrayList(),
    var propertyUids: MutableList<String> = ArrayList(),
    var savedSearchId: String? = null,
    var isHomeSpotterSavedSearch: Boolean = false,
    private var _searchCategory: String? = null,
    private var _mapSearchMode: Boolean = false,
    var isBoundedSearch: Boolean = false,
    var isUpdated: Boolean = false,
    var locationSearchType: SearchType? = null,
    var agent: String? = null,
    var mlsId: Int = 0,
    var searchResultsSize: Int = 0,
    var maxSearchResultsCap: Int = 0,
    var resultsStartIndex: Int = 0,
    var hideButtonBar: Boolean = false,
    private val _sortFields: ArrayList<SortField> = ArrayList(1),
    @Serializable(with = MraSearchItemSerializer::class)
    var searchItem: MraSearchItem? = null,
    private var booleanFields: MutableMap<String, Boolean> = HashMap(),
    private var dateFields: MutableMap<String, @Serializable(with = DateSerializer::class) Date?> = HashMap(),
    private var rangeFields: MutableMap<String, RangeValue> = HashMap(),
    private var optionFields: MutableMap<String, MutableList<OptionItem>> = HashMap(),
    var restoreSavedSearch: Boolean = false
) : BaseModel(), Parcelable {

    companion object {
        const val SAVE_SEARCH_NAME_MAX_LENGTH = 255
        const val PROPERTY_STATUS_TOGGLE = "PropertyStatusToggle"
        /**
         * Marker for no limit; reset stores it in maxSearchResultsCap and resetSearchItemFields
         * stores it in searchResultsSize.
         */
        const val UNLIMITED_SEARCH_RESULTS_COUNT = -1
        /**
         * reset stores this in searchResultsSize.
         */
        const val DEFAULT_SEARCH_RESULTS_COUNT = 0
        /**
         * Evaluates to 604,800,000 ms, one week, which still fits in an Int.
         */
        private const val DEFAULT_OPEN_HOUSE_TIME_SPAN =
            1000 * 60 * 60 * 24 * 7 /* milliseconds * seconds * minutes * hours * days */

        /**
         * Builds new criteria for a wider map region from a JSON copy of previousCriteria, so
         * previousCriteria itself is left unchanged. The copy gets the new region, which in map
         * mode also sets locationSearchType to LAST_MAP. It also gets a result cap and size, the
         * zoom flag that isDefaultCriteria ignores, and a single sort on listing date, newest
         * first.
         */
        @Suppress("unused")
        @JvmStatic
        fun getZoomedOutFilterCriteria(
            previousCriteria: FilterCriteria,
            searchRegion: CoordinateRegion
        ): FilterCriteria {
            val zoomFilters = previousCriteria.createCopy()
            zoomFilters.setLocationSearchRegion(searchRegion)
            zoomFilters.maxSearchResultsCap = 400
            zoomFilters.searchResultsSize = HomeSearchManager.defaultMapSearchResultsCount()
            zoomFilters.searchResultsSize = 75
            zoomFilters.setBooleanValue("mraEnableZoomLevelEnhancements", true)
            // Sort fields are cleared first so the copied sorts are replaced rather than extended.
            zoomFilters.clearSortFields()
            zoomFilters.addSortField(PropertyField.LISTING_DATE.getName(), SortField.SortOrder.DESCENDING)

            return zoomFilters
        }

        @JvmField
        val CREATOR = ParcelCreator()

        /**
         * Decodes JSON produced by toJson; it must use the same config and serializers module so
         * that the polymorphic region type resolves.
         */
        @JvmStatic
        fun fromJson(json: String): FilterCriteria =
            Json(NetworkModule.jsonConfig) { serializersModule = CoordinateRegion.serialModule() }.decodeFromString(serializer(), json)
    }

    // No-argument constructor for fresh criteria: it loads configured defaults, then the market
    // default region from AppConfig, and forces LAST_MAP. The primary constructor gets
    // _mapSearchMode = true before setDefaultValues runs, so reset and setLocationSearchRegion
    // already work in map mode. The identifier lists are then replaced with new empty ones.
    constructor() : this(_mapSearchMode = true) {
        setDefaultValues()
        setLocationSearchRegion(AppConfig.getInstance().getRegion("mraMarketDefaultRegion"))
        locationSearchType = SearchType.LAST_MAP
        mlsNumbers = ArrayList()
        propertyUids = ArrayList()
        _mapSearchMode = true
    }

    val locationSearchRegion: CoordinateRegion?
        get() = _locationSearchRegion

    val mapPolygonRegions: List<CoordinateRegionPolygon>?
        get() = _mapPolygonRegions

    // Replaces the contents of the existing list in place. It does nothing when regions is null or
    // when no list is held yet, so it never creates the list.
    fun setMapPolygonRegions(regions: List<CoordinateRegionPolygon>?) {
        if (regions == null || _mapPolygonRegions == null)
            return

        _mapPolygonRegions!!.replaceWith(regions)
    }

    fun setMapCenterCoordinate(latitude: Double, longitude: Double) {
        mapCenterCoordinate = Coordinate(latitude, longitude)
    }

    // In map mode, a non-null region switches the type to LAST_MAP, and a null region turns
    // LAST_MAP into GPS while leaving other types alone. Outside map mode only the region is
    // stored.
    fun setLocationSearchRegion(region: CoordinateRegion?) {
        _locationSearchRegion = region

        if (_mapSearchMode) {

            if (_locationSearchRegion == null) {
                if (locationSearchType == SearchType.LAST_MAP)
                    locationSearchType = SearchType.GPS
            }
            else
                locationSearchType = SearchType.LAST_MAP
        }
    }

    // Setting null stores an empty string, so after any set the getter returns non-null. A value
    // restored from JSON or a parcel may still be null.
    var mlsNumber: String?
        get() = _mlsNumber
        set(number) {
            _mlsNumber = number ?: ""
        }

    // Same null-to-empty rule as mlsNumber.
    var searchCategory: String?
        get() = _searchCategory
        set(category) {
            _searchCategory = category ?: ""
        }

    // The setter keeps locationSearchType consistent with the mode. Turning map mode on changes
    // LIST or REGION_LIST to GPS, and turning it off changes GPS, REGION_MAP or LAST_MAP to LIST;
    // any other type is kept.
    var isMapSearchMode: Boolean
        get() {
            return _mapSearchMode
        }
        set(value) {
            _mapSearchMode = value
            if (_mapSearchMode) {
                if (locationSearchType == SearchType.REGION_LIST || locationSearchType == SearchType.LIST) {
                    locationSearchType = SearchType.GPS
                }
            } else {
                if (locationSearchType == SearchType.GPS ||
                    locationSearchType == SearchType.REGION_MAP ||
                    locationSearchType == SearchType.LAST_MAP
                ) {
                    locationSearchType = SearchType.LIST
                }
            }
        }

    // A null field name adds nothing; sorts keep insertion order, which is the order getSortField
    // indexes.
    fun addSortField(propertyField: String?, order: SortField.SortOrder) {
        propertyField?.let {
            _sortFields.add(SortField(propertyField, order))
        }
    }

    fun clearSortFields() {
        _sortFields.clear()
    }

    // Walks the configured list of restricted fields and moves each active one away from its
    // restricted value. Entries without a field name or a known field type are skipped, as are
    // field types not handled below.
    fun clearVowRestrictedFields() {
        val appConfig = AppConfig.getInstance()

        //Clear field values that require a VOW agreement and set filters back to their default state.
        val vowFieldList = appConfig.getBundleList("mraVowRestrictedFieldList")
        if (vowFieldList != null) {
            for (fieldData in vowFieldList) {
                val fieldName = fieldData.getString("fieldName") ?: continue
                val fieldType = appConfig.searchFieldType(fieldName) ?: continue
                when (fieldType) {
                    SearchFieldType.CHECKBOX -> {
                        val fieldValue = fieldData.getBoolean("fieldValue")
                        // Only a stored value equal to the restricted value is flipped: restricted
                        // true with stored true becomes false, while an absent key stays absent.
                        if (booleanFields.containsKey(fieldName) && booleanFields[fieldName] == fieldValue)
                            booleanFields[fieldName] = !fieldValue
                    }

                    SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE -> {
                        //Remove the fields whose ranges cause the map only to show listings requiring VOW agreement
                        val range = rangeFields[fieldName]
                        // Any range holding a value is dropped, whatever its bounds.
                        if (range != null && range.hasValue())
                            rangeFields.remove(fieldName)
                    }

                    SearchFieldType.DATE -> {
                        //Remove the date fields whose values are causing the map only to show listings requiring VOW agreement
                        val dateValue = dateFields[fieldName]
                        if (dateValue != null && dateValue.time > 0)
                            dateFields.remove(fieldName)
                    }

                    SearchFieldType.OPTION_LIST -> {
                        //Build a list of option values that require a VOW agreement
                        var valueList = fieldData.getStringArrayList("fieldValueList")
                        if (valueList == null) {
                            val fieldValue = fieldData.getString("fieldValue")
                            if (!TextUtils.isEmpty(fieldValue)) {
                                valueList = ArrayList(1)
                                valueList.add(fieldValue)
                            }
                        }
                        if (valueList != null) {
                            var selectedOptions: MutableList<OptionItem>? = optionFields[fieldName]
                            val searchFieldParams = appConfig.searchFieldParams(fieldName)
                            //If the field has no selected option values, start from all of the field's options
                            if (selectedOptions == null || selectedOptions.isEmpty()) {
                                // Options come from the field's configured optionList, else from
                                // HomeOptions; items with an empty value are not kept.
                                var optionList = searchFieldParams?.getParcelable<OptionList>("optionList")
                                if (optionList == null)
                                    optionList = HomeOptions.optionList(fieldName)
                                if (optionList != null && optionList.count() > 0) {
                                    selectedOptions = ArrayList(optionList.count())
                                    for (item in optionList.filteredItems(null)) {
                                        if (!TextUtils.isEmpty(item.getValue())) {
                                            selectedOptions.add(item)
                                        }
                                    }
                                }
                            }

                            // Example: selected A, B, C with restricted [B] leaves A, C.
                            // Restricted [A, B, C] empties the list, so the configured defaults
                            // are used instead. If no defaults are configured, the field is
                            // removed.
                            if (selectedOptions != null) {
                                //Remove the options that require a VOW agreement
                                val iterator = selectedOptions.iterator()
                                while (iterator.hasNext()) {
                                    // Removal goes through the iterator so the list can be changed
                                    // while it is walked.
                                    if (valueList.contains(iterator.next().getValue()))
                                        iterator.remove()
                                }
                                //Fall back to the field's default options when none are left
                                if (selectedOptions.isEmpty())
                                    selectedOptions = getOptionListDefaults(searchFieldParams, fieldName)

                                if (selectedOptions != null)
                                    optionFields[fieldName] = selectedOptions
                                else
                                    optionFields.remove(fieldName)
                            }
                        }
                    }

                    else -> {
                        //ignore
                    }
                }
            }
        }
    }

    // Returns the live key view of the map, so it reflects later changes.
    val booleanFieldNames: Set<String>
        get() = booleanFields.keys

    @Suppress("unused")
    fun getBooleanValue(name: String): Boolean {
        // Absent names read as false.
        return booleanFields[name] ?: false
    }

    fun getBooleanValue(field: PropertyField): Boolean {
        return getBooleanValue(field.getName())
    }

    val dateFieldNames: Set<String>
        get() = dateFields.keys

    @Suppress("MemberVisibilityCanBePrivate")
    fun getDateMilliseconds(name: String): Long {
        val dateFieldValue = getDateValue(name)
        return if (dateFieldValue != null && dateFieldValue.time > 0) {
            val cal = Calendar.getInstance()
            cal.time = dateFieldValue
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            cal.timeInMillis
        } else
            -1
    }

    fun getDateMilliseconds(field: PropertyField): Long {
        return getDateMilliseconds(field.getName())
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun getDateValue(name: String): Date? {
        return dateFields[name]
    }

    fun getDateValue(field: PropertyField): Date? {
        return getDateValue(field.getName())
    }

    val extraBooleanFieldNames: Set<String>
        get() = getExtraFieldNames(booleanFieldNames)

    // Keeps only names that PropertyField.fromString maps to EXTRA_FIELD; names it cannot map are
    // skipped.
    private fun getExtraFieldNames(fieldNames: Set<String>): Set<String> {
        val extraFieldNames: MutableSet<String> = HashSet()
        for (nextField in fieldNames) {
            val propertyField = PropertyField.fromString(nextField) ?: continue
            if (propertyField == PropertyField.EXTRA_FIELD) {
                extraFieldNames.add(nextField)
            }
        }

        return extraFieldNames
    }

    val extraDateFieldNames: Set<String>
        get() = getExtraFieldNames(dateFieldNames)

    val extraRangeFieldNames: Set<String>
        get() = getExtraFieldNames(getRangeFieldNames())

    val extraOptionFieldNames: Set<String>
        get() = getExtraFieldNames(optionFieldNames)

    fun getFirstOptionValue(field: PropertyField): OptionItem? {
        return getFirstOptionValue(field.getName())
    }

    // Reads the copy from getOptionValues, so the result is null only when the field has no
    // selected options.
    fun getFirstOptionValue(name: String): OptionItem? {
        val optionValues = getOptionValues(name)
        return if (optionValues != null && optionValues.size > 0) {
            optionValues[0]
        } else null
    }

    // Turns configured defaults into option items. Each value in defaultValueList, or the single
    // defaultValue, is looked up in the bundle's optionList or, failing that, in HomeOptions.
    // Values that are not found are dropped, so the list may be empty; null is returned only when
    // no default is configured at all.
    private fun getOptionListDefaults(
        fieldData: Bundle,
        fieldName: String?
    ): ArrayList<OptionItem>? {
        //Get a list of default values
        var valueList = fieldData.getStringArrayList("defaultValueList")
        if (valueList == null) {
            //If no list of default values then use just the primary default value
            val defaultValue = fieldData.getString("defaultValue")
            if (defaultValue != null) {
                valueList = ArrayList(1)
                valueList.add(defaultValue)
            }
        }
        if (valueList != null) {
            val optionItems = ArrayList<OptionItem>(valueList.size)
            var optionValueList = fieldData.getParcelable<OptionList>("optionList")
            if (optionValueList == null)
                optionValueList = HomeOptions.optionList(fieldName)

            if (optionValueList != null) {
                valueList.forEach { nextSelectedValue ->
                    optionValueList.findByValue(nextSelectedValue)?.let { selectedOption ->
                        optionItems.add(selectedOption)
                    }
                }
            }

            return optionItems
        }
        return null
    }

    // Maps the label of the first selected open-house option to an OpenHouseType. With no option,
    // or a label that fromString does not map, the result is BOTH.
    val openHouseType: HomeOptions.OpenHouseType
        get() = getOptionValues(PropertyField.OPEN_HOUSE_TYPE)?.firstOrNull()?.let { firstOption ->
            HomeOptions.OpenHouseType.fromString(firstOption.getLabel())
        } ?: HomeOptions.OpenHouseType.BOTH

    val optionFieldNames: Set<String>
        get() = optionFields.keys

    @Suppress("unused")
    fun getOptionValues(field: PropertyField): ArrayList<OptionItem>? {
        return getOptionValues(field.getName())
    }

    // Returns a new list, empty when the field is absent, so callers may change it without
    // altering the stored selection; the items themselves are shared.
    fun getOptionValues(name: String): ArrayList<OptionItem> {
        return ArrayList(optionFields[name] ?: listOf())
    }

    fun getRangeFieldNames(): Set<String> {
        return rangeFields.keys
    }

    fun getRangeValue(field: PropertyField): RangeValue? {
        return getRangeValue(field.getName())
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun getRangeValue(name: String): RangeValue? {
        return rangeFields[name]
    }

    val sortFieldCount: Int
        get() {
            return _sortFields.size
        }

    // Out-of-range indexes give null rather than throwing.
    fun getSortField(index: Int): SortField? {
        return if (index >= 0 && index < _sortFields.size) {
            _sortFields[index]
        } else null
    }

    fun hasBooleanValue(field: PropertyField): Boolean {
        val fieldName = field.getName()
        return hasBooleanValue(fieldName)
    }

    fun hasBooleanValue(name: String): Boolean {
        return booleanFields.containsKey(name)
    }

    fun hasDateValue(name: String): Boolean {
        return dateFields.containsKey(name)
    }

    // A held but empty list counts as no polygons.
    fun hasMapPolygonRegions(): Boolean {
        return (_mapPolygonRegions != null
                && _mapPolygonRegions!!.isNotEmpty())
    }

    fun hasOptionValues(name: String): Boolean {
        return optionFields.containsKey(name)
    }

    fun hasRangeValue(name: String): Boolean {
        return rangeFields.containsKey(name)
    }

    val isAllWithSearch: Boolean
        get() = getBooleanValue("all_with_search")

    // Decides whether this criteria matches the configured defaults. Any location, saved-search,
    // identifier or polygon value makes it non-default at once. Otherwise a fresh default instance
    // is built and compared map by map.
    fun isDefaultCriteria(): Boolean {
        if (isBoundedSearch || !savedSearchId.isNullOrEmpty()
            || !locationSearchAddress.isNullOrEmpty() || !locationSearchCityOrZipCode.isNullOrEmpty()
            || !geoJsonData.isNullOrEmpty() || !mlsNumber.isNullOrEmpty()
            || mlsNumbers.isNotEmpty() || propertyUids.isNotEmpty()
            || (_mapPolygonRegions != null && _mapPolygonRegions!!.size > 0)
        )
            return false

        val defaultFilterCriteria = FilterCriteria()
        defaultFilterCriteria.setDefaultValues()

        // The date, range and option maps must hold as many entries as the defaults. The boolean
        // maps are not size-checked because their values are compared below.
        if ((dateFields.size != defaultFilterCriteria.dateFields.size)
            || rangeFields.size != defaultFilterCriteria.rangeFields.size
            || optionFields.size != defaultFilterCriteria.optionFields.size
        ) return false

        // The zoom flag set by getZoomedOutFilterCriteria is ignored. A value differs when it does
        // not equal the default's value, with an absent default read as false; a stored false for
        // a name the defaults lack therefore still passes.
        for ((key, value) in booleanFields) {
            if ("mraEnableZoomLevelEnhancements" == key) {
                continue
            }

            if (!defaultFilterCriteria.hasBooleanValue(key) && value)
                return false

            if (value != defaultFilterCriteria.getBooleanValue(key))
                return false
        }

        // Dates match when they fall on the same year, month and day in the default time zone. A
        // date the defaults lack must have no positive time.
        for (nextKey in dateFields.keys) {
            val nextParentValue = defaultFilterCriteria.getDateValue(nextKey)
            if (nextParentValue != null) {
                val dateValue = dateFields[nextKey]
                val calendar1 = Calendar.getInstance()
                calendar1.time = nextParentValue
                val calendar2 = Calendar.getInstance()
                calendar2.time = dateValue
                if (!(calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
                            && calendar1[Calendar.MONTH] == calendar2[Calendar.MONTH]
                            && calendar1[Calendar.DAY_OF_MONTH] == calendar2[Calendar.DAY_OF_MONTH])
                )
                    return false
            } else if ((dateFields[nextKey]?.time ?: 0) > 0)
                return false
        }

        // A range the defaults lack counts as default only when neither bound is above zero.
        for (nextKey in rangeFields.keys) {
            val nextParentValue = defaultFilterCriteria.getRangeValue(nextKey)
            val nextChildValue = rangeFields[nextKey]
            if (nextParentValue != null) {
                if (nextParentValue != nextChildValue) return false
            } else if ((nextChildValue?.maxValue() ?: 0) > 0
                || (nextChildValue?.minValue() ?: 0) > 0
            ) return false
        }

        // Options match when the counts are equal and every default item is contained, so order
        // does not matter.
        for (nextKey in optionFields.keys) {
            val nextParentValue = defaultFilterCriteria.getOptionValues(nextKey)
            val nextChildValue = optionFields[nextKey]
            if (nextParentValue != null) {
                if (!(nextChildValue != null
                            && nextChildValue.size == nextParentValue.size
                            && nextParentValue.all { nextChildValue.contains(it) })
                ) {
                    return false
                }
            } else if ((nextChildValue?.size ?: 0) > 0)
                return false
        }

        return true
    }

    val isFavoritesOnly: Boolean
        get() = getBooleanValue(PropertyField.FAVORITE)

    val isFeaturedOnly: Boolean
        get() = getBooleanValue(PropertyField.FEATURED)

    val isHiddenListingsOnly: Boolean
        get() = getBooleanValue(PropertyField.HIDDEN_LISTING)

    @Suppress("unused")
    fun isLimitedSearchFilter(): Boolean {
        // A limited search has one of the following: an MLS number together with a search item
        // whose type is not SERVER_AREA (a null item counts), a saved search id, or the
        // favorites-only or hidden-only flag.
        val hasSavedSearchId = !savedSearchId.isNullOrEmpty()
        val hasMlsNumber = !mlsNumber.isNullOrEmpty()
        val isServerItem = searchItem?.type != SearchItem.SERVER_AREA

        val isLimitedSearch =
            ((hasMlsNumber && isServerItem) || hasSavedSearchId || isFavoritesOnly || isHiddenListingsOnly)

        // The decision and each of its inputs are logged at info level through Timber.
        Timber.i(
            "isLimitedSearchFilter: $isLimitedSearch, hasSavedSearchId: $hasSavedSearchId, " +
                    "hasMlsNumber: $hasMlsNumber, isServerItem: $isServerItem, isFavoritesOnly: $isFavoritesOnly, isHiddenListingsOnly: $isHiddenListingsOnly, type: ${searchItem?.type}"
        )

        return isLimitedSearch
    }

    // True for a single MLS number or for any entry in the list.
    val isMlsNumberSearch: Boolean
        get() = (!mlsNumber.isNullOrEmpty()
                || mlsNumbers.isNotEmpty())

    val isOpenHousesOnly: Boolean
        get() = getBooleanValue(PropertyField.OPEN_HOUSE)

    // True when a search item of any type but FILTER is set, or for a saved search, favorites only
    // or hidden listings only.
    val isSpecificServerSearch: Boolean
        get() {
            return (searchItem?.let {
                it.type != SearchItem.FILTER
            } ?: false
                    || !savedSearchId.isNullOrEmpty() || isFavoritesOnly || isHiddenListingsOnly)
        }

    // Before storing, drawn polygons on an unbounded search are dropped along with the title and
    // category; a bounded search keeps them.
    fun prepareToBeStored() {
        _mapPolygonRegions?.let { polygonList ->
            if (polygonList.isNotEmpty() && !isBoundedSearch) {
                searchTitle = ""
                searchCategory = ""
                resetMapPolygonRegions()
            }
        }
    }

    // Empties all four filter maps without applying any defaults, unlike reset.
    fun removeAllFields() {
        optionFields.clear()
        rangeFields.clear()
        booleanFields.clear()
        dateFields.clear()
    }

    //Returns 0 when no update is needed, 1 when a zoomed or paginated search is needed and 2 when a full update is needed
    fun requiresUpdateSinceLastQuery(filterCriteria: FilterCriteria?): Int {
        // Checks run in a fixed order and the first difference decides the result. A null argument
        // yields 2. In map mode any changed region bound returns 1 before the filter maps are
        // compared, so a moved map with changed filters still yields 1.
        if (filterCriteria == null) {
            return 2
        }

        val filterType = filterCriteria.locationSearchType
        // Differing types force 2 when either side is LIST or REGION_LIST: LIST against GPS
        // returns 2, while GPS against LAST_MAP passes on to the next checks. In REGION_LIST a new
        // city or zip also forces 2.
        if (locationSearchType !== filterType && (locationSearchType === SearchType.LIST || locationSearchType === SearchType.REGION_LIST || filterType === SearchType.LIST || filterType === SearchType.REGION_LIST)) {
            return 2
        } else if (locationSearchType === SearchType.REGION_LIST) {
            if (locationSearchCityOrZipCode != filterCriteria.locationSearchCityOrZipCode)
                return 2
        }

        if (_mapSearchMode) {
            //If the map scales too much then a new search will be required
            val filterSearchRegion = filterCriteria.locationSearchRegion
            if (filterSearchRegion?.minLatitude != _locationSearchRegion?.minLatitude) {
                return 1
            }
            if (filterSearchRegion?.minLongitude != _locationSearchRegion?.minLongitude) {
                return 1
            }
            if (filterSearchRegion?.maxLatitude != _locationSearchRegion?.maxLatitude) {
                return 1
            }
            if (filterSearchRegion?.maxLongitude != _locationSearchRegion?.maxLongitude) {
                return 1
            }

            // Span ratio of this region to the other; a ratio of 3 or more returns 1. With two
            // null regions both spans are 0 and the ratio is NaN, which fails the test.
            val ownerMapDeltaLat: Double = (_locationSearchRegion?.maxLatitude ?: 0.0) -
                    (_locationSearchRegion?.minLatitude ?: 0.0)
            val latRatio = ownerMapDeltaLat /
                    ((filterSearchRegion?.maxLatitude ?: 0.0) -
                            (filterSearchRegion?.minLatitude ?: 0.0))
            if (latRatio >= 3) {
                return 1
            }

            val ownerMapDeltaLong = (_locationSearchRegion?.maxLongitude ?: 0.0) -
                    (_locationSearchRegion?.minLongitude ?: 0.0)
            val longRatio = ownerMapDeltaLong /
                    ((filterSearchRegion?.maxLongitude ?: 0.0) -
                            (filterSearchRegion?.minLongitude ?: 0.0))
            if (longRatio >= 3) {
                return 1
            }

            //Map search mode conditions for further checking
            if ((_mapPolygonRegions != filterCriteria.mapPolygonRegions) || (agent != filterCriteria.agent)) {
                return 2
            }

        } else {
            //Needs to custom check to the list search
            if (mlsNumbers != filterCriteria.mlsNumbers || propertyUids != filterCriteria.propertyUids || (locationSearchType === SearchType.LIST && locationSearchAddress != filterCriteria.locationSearchAddress) || savedSearchId != filterCriteria.savedSearchId) {
                return 2
            }
            if (resultsStartIndex != filterCriteria.resultsStartIndex) {
                return 1
            }

            //List search mode conditions for further checking
            if (_sortFields != filterCriteria._sortFields) {
                return 2
            }
        }

        // Common checks for both modes: MLS number, mlsId, then each filter map by key set and
        // per-key value; any mismatch forces 2.
        if (_mlsNumber != filterCriteria._mlsNumber) {
            return 2
        }
        if (mlsId != filterCriteria.mlsId)
            return 2

        if (booleanFields.keys != filterCriteria.booleanFields.keys)
            return 2
        else
            for (nextBooleanField in booleanFields.keys) {
                if (booleanFields[nextBooleanField] != filterCriteria.booleanFields[nextBooleanField])
                    return 2
            }

        if (dateFields.keys != filterCriteria.dateFields.keys)
            return 2
        else
            for (nextDate in dateFields.keys) {
                if (dateFields[nextDate] != filterCriteria.dateFields[nextDate])
                    return 2
            }

        if (rangeFields.keys != filterCriteria.rangeFields.keys)
            return 2
        else
            for (nextRangeValue in rangeFields.keys) {
                if (rangeFields[nextRangeValue] != filterCriteria.rangeFields[nextRangeValue]) {
                    return 2
                }
            }

        if (optionFields.keys != filterCriteria.optionFields.keys)
            return 2
        else
            for (nextOptions in optionFields.keys) {
                if (optionFields[nextOptions] != filterCriteria.optionFields[nextOptions]) {
                    return 2
                }
            }

        return 0
    }

    @Suppress("MemberVisibilityCanBePrivate")
    @JvmOverloads
    fun requiresVowAgreement(optionItem: HomeAnnotation? = null): Boolean {
        val appConfig = AppConfig.getInstance()

        val vowFieldList = appConfig.getBundleList("mraVowRestrictedFieldList")
        if (vowFieldList != null) {
            for (fieldData in vowFieldList) {
                val fieldName = fieldData.getString("fieldName") ?: continue
                val fieldType = appConfig.searchFieldType(fieldName)
                val fieldValue = fieldData["fieldValue"]

                if (fieldType != null) {
                    when (fieldType) {
                        SearchFieldType.CHECKBOX -> {
                            if (fieldValue is Boolean && hasBooleanValue(fieldName) && getBooleanValue(
                                    fieldName
                                ) == fieldValue
                            ) {
                                return true
                            } else {
                                optionItem?.let { theAnnotationParam ->
                                    appConfig.searchFieldParams(fieldName)?.let { fieldParams ->
                                        val fieldParamValue = fieldParams["tableText"]
                                        if (theAnnotationParam.title()
                                                .equals(fieldParamValue?.toString(), ignoreCase = true)
                                        ) {
                                            return true
                                        }
                                    }
                                }
                            }
                        }

                        SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE -> {
                            val range = rangeFields[fieldName]
                            if (range != null && range.hasValue())
                                return true
                        }

                        SearchFieldType.DATE -> {
                            val dateValue = dateFields[fieldName]
                            if (dateValue != null && dateValue.time > 0)
                                return true
                        }

                        SearchFieldType.OPTION_LIST -> {
                            // An absent or empty selection returns true, matching
                            // clearVowRestrictedFields, which treats an empty selection as all
                            // options.
                            val initialValues = optionFields[fieldName]
                            if (initialValues == null || initialValues.isEmpty())
                                return true

                            var valueList =
                                fieldData.getStringArrayList("fieldValueList")
                            if (valueList == null) {
                                val value = fieldData.getString("fieldValue")
                                if (!TextUtils.isEmpty(value)) {
                                    valueList = ArrayList(1)
                                    valueList.add(value)
                                }
                            }
                            // Restricted values are built the same way as in
                            // clearVowRestrictedFields; any selected option with such a value
                            // returns true.
                            if (valueList != null) {
                                //Go through the selected options to see if any of them match a vow value
                                for (nextOption in initialValues) {
                                    if (valueList.contains(nextOption.getValue()))
                                        return true
                                }
                            }
                        }

                        else -> {
                            //ignore
                        }
                    }
                }
            }
        }
        return false
    }

    // Clears identifiers, paging and sorts, then rebuilds the built-in filters. Favorites, hidden,
    // featured and open-house are set to false and contingency to true, while the built-in date,
    // range and option fields are removed. Configured defaults are not applied here;
    // setDefaultValues applies them after calling reset. Returns this for chaining.
    fun reset(): FilterCriteria {
        locationSearchAddress = ""
        locationSearchCityOrZipCode = ""
        // Goes through the setter, so an empty string is stored.
        mlsNumber = ""
        mlsId = 0
        agent = ""
        savedSearchId = ""
        isHomeSpotterSavedSearch = false
        searchCategory = ""
        searchTitle = ""
        geoJsonData = ""
        searchItem = null
        mlsNumbers.clear()
        propertyUids.clear()
        // A new empty list replaces the polygons, so setMapPolygonRegions can fill it later.
        _mapPolygonRegions = ArrayList(0)
        searchResultsSize = DEFAULT_SEARCH_RESULTS_COUNT
        maxSearchResultsCap = UNLIMITED_SEARCH_RESULTS_COUNT
        resultsStartIndex = 0
        hideButtonBar = false
        isBoundedSearch = false
        _sortFields.clear()

        booleanFields.clear()
        resetField(PropertyField.FAVORITE)
        resetField(PropertyField.HIDDEN_LISTING)
        resetField(PropertyField.FEATURED)
        resetField(PropertyField.OPEN_HOUSE)
        resetField(PropertyField.CONTINGENCY)

        dateFields.clear()
        resetField(PropertyField.AVAILABLE_ON)

        rangeFields.clear()
        resetField(PropertyField.PRICE)
        resetField(PropertyField.RENT)
        resetField(PropertyField.SQR_FOOTAGE)
        resetField(PropertyField.YEAR_BUILT)
        resetField(PropertyField.BEDROOMS)
        resetField(PropertyField.BATHROOMS)

        optionFields.clear()
        resetField(PropertyField.PROPERTY_STATUS)
        resetField(PropertyField.PROPERTY_TYPE)
        resetField(PropertyField.LISTING_DATE)
        resetField(PropertyField.OPEN_HOUSE_TYPE)

        // Set last because the setter also turns a LIST or REGION_LIST type into GPS.
        isMapSearchMode = true

        return this
    }

    // Extra fields have no built-in reset, so they are removed from the map that fieldType
    // selects; known fields follow resetField(PropertyField).
    fun resetField(fieldName: String, fieldType: SearchFieldType) {
        val fieldKey = PropertyField.fromString(fieldName)
        if (fieldKey == PropertyField.EXTRA_FIELD) {
            removeField(fieldName, fieldType)
        } else
            resetField(fieldKey)
    }

    // Per-field reset rule; fields not listed are left unchanged.
    private fun resetField(propertyField: PropertyField) {
        when (propertyField) {
            PropertyField.AVAILABLE_ON -> {
                removeField(propertyField.getName(), SearchFieldType.DATE)
            }
            // Contingency resets to true, unlike the other checkboxes, which reset to false.
            PropertyField.CONTINGENCY -> {
                setBooleanValue(propertyField.getName(), true)
            }

            //Boolean fields are set back to false
            PropertyField.FAVORITE,
            PropertyField.FEATURED,
            PropertyField.HIDDEN_LISTING,
            PropertyField.OPEN_HOUSE
            -> {
                setBooleanValue(propertyField.getName(), false)
            }

            //Range fields are removed
            PropertyField.PRICE, PropertyField.RENT,
            PropertyField.SQR_FOOTAGE, PropertyField.YEAR_BUILT,
            PropertyField.BEDROOMS, PropertyField.BATHROOMS
            -> {
                removeField(propertyField.getName(), SearchFieldType.MIN_MAX_RANGE)
            }

            //Option list fields are removed
            PropertyField.PROPERTY_STATUS,  PropertyField.PROPERTY_TYPE,
            PropertyField.LISTING_DATE, PropertyField.OPEN_HOUSE_TYPE
            -> {
                removeField(propertyField.getName(), SearchFieldType.OPTION_LIST)
            }

            PropertyField.MLS_ID -> {
                removeField(propertyField.getName(), SearchFieldType.OPTION_LIST)
            }
            else -> {}
        }
    }

    // Chooses the map by field type. MIN_RANGE, MAX_RANGE and MIN_MAX_RANGE all live in
    // rangeFields, and other types are ignored.
    private fun removeField(fieldName: String, fieldType: SearchFieldType) {
        when (fieldType) {
            SearchFieldType.CHECKBOX -> {
                booleanFields.remove(fieldName)
            }
            SearchFieldType.DATE -> {
                dateFields.remove(fieldName)
            }
            SearchFieldType.OPTION_LIST -> {
                optionFields.remove(fieldName)
            }
            SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE -> {
                rangeFields.remove(fieldName)
            }
            else -> {
                //ignore
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun resetMapPolygonRegions() {
        // Clears in place and keeps a null list null.
        _mapPolygonRegions?.clear()
    }

    // Returns the criteria to a plain map search. It clears polygons, address, geoJSON,
    // saved-search data and the favorites, hidden and all_with_search flags, and sets the result
    // size to unlimited. Title, category and agent are cleared only when the matching flag is
    // true.
    @JvmOverloads
    fun resetSearchItemFields(
        clearSearchItemNames: Boolean = true,
        clearAgent: Boolean = true
    ) {
        resetMapPolygonRegions()

        // LAST_MAP is set before map mode, and the mode setter leaves LAST_MAP as it is.
        locationSearchType = SearchType.LAST_MAP
        isBoundedSearch = false
        isMapSearchMode = true
        geoJsonData = ""
        locationSearchAddress = ""
        setBooleanValue(PropertyField.FAVORITE, false)
        setBooleanValue(PropertyField.HIDDEN_LISTING, false)
        setBooleanValue("all_with_search", false)
        searchResultsSize = UNLIMITED_SEARCH_RESULTS_COUNT
        savedSearchId = ""
        isHomeSpotterSavedSearch = false
        searchItem = null
        restoreSavedSearch = false

        if (clearAgent)
            agent = ""

        if (clearSearchItemNames) {
            searchTitle = ""
            searchCategory = ""
        }
    }

    fun setBooleanValue(field: PropertyField, value: Boolean) {
        setBooleanValue(field.getName(), value)
    }

    // Null or empty names are ignored.
    fun setBooleanValue(fieldName: String?, value: Boolean) {
        if (!fieldName.isNullOrEmpty()) {
            if (!value && PropertyField.fromString(fieldName) == PropertyField.EXTRA_FIELD) {
                booleanFields.remove(fieldName)
            }
            booleanFields[fieldName] = value
        }
    }

    fun setDateValue(field: PropertyField, value: Date?) {
        setDateValue(field.getName(), value)
    }

    // A null date removes the field instead of storing null; blank names are ignored.
    fun setDateValue(fieldName: String?, value: Date?) {
        if (!fieldName.isNullOrEmpty()) {
            value?.let {
                dateFields[fieldName] = value
            } ?: run {
                dateFields.remove(fieldName)
            }
        }
    }

    @Suppress("unused")
    fun setDefaultValues() {
        reset()

        setDefaultValues(null)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setDefaultValues(matchingFieldName: String?) {
        val searchFieldConfig = AppConfig.getInstance()

        val fieldList = searchFieldConfig.getBundleList("mraSearchFieldList")
        if (fieldList != null) {
            for (fieldData in fieldList) {
                if (!fieldData.containsKey("defaultValue")
                    && !fieldData.containsKey("defaultValueList")
                ) {
                    continue
                }

                val fieldName = fieldData.getString("fieldName") ?: continue
                if (!TextUtils.isEmpty(fieldName) && (matchingFieldName == null || fieldName == matchingFieldName)) {
                    val fieldTypeName = fieldData.getString("fieldType")
                    if (TextUtils.isEmpty(fieldTypeName)) continue
                    val fieldType =
                        SearchFieldType.fromString(fieldTypeName)
                            ?: continue

                    when (fieldType) {
                        SearchFieldType.CHECKBOX -> {
                            booleanFields[fieldName] = fieldData.getBoolean("defaultValue")
                        }

                        SearchFieldType.DATE -> {
                            // Only a positive millisecond default is stored. A 0, which getLong
                            // returns for a missing key, leaves the field absent.
                            fieldData.getLong("defaultValue").takeIf { it > 0 }?.run {
                                dateFields[fieldName] = Date(this)
                            }
                        }

                        SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE -> {
                            fieldData.getParcelable<RangeValue>("defaultValue")?.let {
                                rangeFields[fieldName] = it
                            }
                        }

                        SearchFieldType.OPTION_LIST -> {
                            // Stored even when the resulting list is empty, as long as a default
                            // is configured.
                            getOptionListDefaults(fieldData, fieldName)?.let {
                                optionFields[fieldName] = it
                            }
                        }

                        else -> {
                            //ignore
                        }
                    }
                }
            }
        }
    }

    fun setOptionValues(field: PropertyField, value: ArrayList<OptionItem>?) {
        setOptionValues(field.getName(), value)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setOptionValues(fieldName: String?, optionValues: ArrayList<OptionItem>?) {
        if (!fieldName.isNullOrEmpty()) {
            if (optionValues == null) {
                optionFields.remove(fieldName)
            } else {
                optionFields[fieldName] = optionValues
            }
        }
    }

    fun setRangeValue(field: PropertyField, value: RangeValue?) {
        setRangeValue(field.getName(), value)
    }

    fun setRangeValue(fieldName: String?, value: RangeValue?) {
        if (!fieldName.isNullOrEmpty()) {
            if (value == null) {
                rangeFields.remove(fieldName)
            } else {
                rangeFields[fieldName] = value
            }
        }
    }

    @Suppress("unused")
    fun setStatusType(statusType: PropertyStatus) {
        val statusList = AppConfig.getInstance().getOptionList("mraFilterPropertyStatusList")
        statusList?.let {
            val statusOption = it.findByName(statusType.getName())
            statusOption?.let {
                val selectedOptions = ArrayList<OptionItem>(1)
                selectedOptions.add(it)
                setOptionValues(PropertyField.PROPERTY_STATUS, selectedOptions)
            }
        }
    }

    // Uses the same Json setup as fromJson so the two round-trip.
    fun toJson(): String {
        return Json(NetworkModule.jsonConfig) { serializersModule = CoordinateRegion.serialModule() }.encodeToString(serializer(), this)
    }

    // Rebuilds criteria from a parcel. Reads must follow writeToParcel step for step: an int flag
    // of 1 or 0 precedes each nullable object, and a count precedes each list and map.
    class ParcelCreator : Parcelable.Creator<FilterCriteria> {
        override fun createFromParcel(parcel: Parcel): FilterCriteria {
            val searchRegion = parcel.readParcelable<CoordinateRegion>(
                FilterCriteria::class.java.classLoader
            )

            val mapCenterCoordinate = if (parcel.readInt() != 0) {
                Coordinate.CREATOR.createFromParcel(parcel)
            } else null

            val polygonRegions = if (parcel.readInt() != 0) {
                val parcelNumPolygonRegions = parcel.readInt()
                // Polygons that come back null are skipped, so the list may hold fewer items than
                // the count read.
                ArrayList<CoordinateRegionPolygon>(parcelNumPolygonRegions).let { polygonList ->
                    repeat(parcelNumPolygonRegions) {
                        CoordinateRegionPolygon.CREATOR.createFromParcel(parcel)?.let {
                            polygonList.add(it)
                        }
                    }
                    polygonList
                }
            } else null

            val locationSearchAddress = parcel.readString()
            val locationSearchCityOrZipCode = parcel.readString()
            val searchTitle = parcel.readString()
            val geoJsonData = parcel.readString()
            val mlsNumber = parcel.readString()
            val mlsNumbers = parcel.createStringArrayList()
            val propertyUids = parcel.createStringArrayList()
            val savedSearchId = parcel.readString()
            val isHomeSpotterSavedSearch = parcel.readInt() != 0
            val searchCategory = parcel.readString()
            val mapSearchMode = parcel.readInt() != 0
            val isBoundedSearch = parcel.readInt() != 0
            val isUpdated = parcel.readInt() != 0
            val locationSearchType = if (parcel.readInt() != 0)
                // The enum is stored by name; valueOf throws if the name matches no SearchType
                // constant.
                SearchType.valueOf(parcel.readString()!!)
            else null
            val agent = parcel.readString()
            val mlsId = parcel.readInt()
            val searchResultsSize = parcel.readInt()
            val searchMaxResults = parcel.readInt()
            val searchStartIndex = parcel.readInt()
            val hideButtonBar = parcel.readInt() != 0

            // Sort fields have no presence flag; only the count is written, 0 for none.
            val parcelNumSorts = parcel.readInt()
            val sorts = ArrayList<SortField>(parcelNumSorts).let { sortList ->
                repeat(parcelNumSorts) {
                    SortField.CREATOR.createFromParcel(parcel)?.let {
                        sortList.add(it)
                    }
                }
                sortList
            }

            val searchItem = if (parcel.readInt() != 0) {
                MraSearchItem.CREATOR.createFromParcel(parcel)
            } else null

            val parcelNumBooleanFields = parcel.readInt()
            // LinkedHashMap keeps entries in parcel order.
            val booleanFields = LinkedHashMap<String, Boolean>(parcelNumBooleanFields).apply {
                repeat(parcelNumBooleanFields) {
                    put(parcel.readString()!!, parcel.readInt() != 0)
                }
            }

            val parcelNumDateFields = parcel.readInt()
            val dateFields = LinkedHashMap<String, Date?>(parcelNumDateFields).apply {
                repeat(parcelNumDateFields) {
                    put(parcel.readString()!!, parcel.readSerializable() as Date?)
                }
            }

            val parcelNumRangeFields = parcel.readInt()
            val rangeFields = LinkedHashMap<String, RangeValue>(parcelNumRangeFields).apply {
                repeat(parcelNumRangeFields) {
                    put(parcel.readString()!!, RangeValue.CREATOR.createFromParcel(parcel))
                }
            }

            val parcelNumOptionFields = parcel.readInt()
            val optionFields = LinkedHashMap<String, MutableList<OptionItem>>(parcelNumOptionFields).apply {
                repeat(parcelNumOptionFields) {
                    val propertyName = parcel.readString()
                    val parcelNumOptions = parcel.readInt()
                    val optionList = ArrayList<OptionItem>(parcelNumOptions).apply {
                        repeat(parcelNumOptions) {
                            // Option items that come back null are dropped from the list.
                            OptionItem.CREATOR.createFromParcel(parcel)?.let {
                                add(it)
                            }
                        }
                    }

                    put(propertyName!!, optionList)
                }
            }

            val restoreSavedSearch = parcel.readInt() != 0

            // Uses the primary constructor, so no defaults or config lookups run during restore.
            return FilterCriteria(
                _locationSearchRegion = searchRegion,
                mapCenterCoordinate = mapCenterCoordinate,
                _mapPolygonRegions = polygonRegions,
                locationSearchAddress = locationSearchAddress,
                locationSearchCityOrZipCode = locationSearchCityOrZipCode,
                searchTitle = searchTitle,
                geoJsonData = geoJsonData,
                _mlsNumber = mlsNumber,
                mlsNumbers = mlsNumbers,
                propertyUids = propertyUids,
                savedSearchId = savedSearchId,
                isHomeSpotterSavedSearch = isHomeSpotterSavedSearch,
                _searchCategory = searchCategory,
                _mapSearchMode = mapSearchMode,
                isBoundedSearch = isBoundedSearch,
                isUpdated = isUpdated,
                locationSearchType = locationSearchType,
                agent = agent,
                mlsId = mlsId,
                searchResultsSize = searchResultsSize,
                maxSearchResultsCap = searchMaxResults,
                resultsStartIndex = searchStartIndex,
                hideButtonBar = hideButtonBar,
                _sortFields = sorts,
                searchItem = searchItem,
                booleanFields = booleanFields,
                dateFields = dateFields,
                rangeFields = rangeFields,
                optionFields = optionFields,
                restoreSavedSearch = restoreSavedSearch
            )
        }

        override fun newArray(size: Int): Array<FilterCriteria?> {
            return arrayOfNulls(size)
        }
    }

    // No file descriptors are written.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The region is written with its class name so readParcelable can recreate the right
        // subtype.
        parcel.writeParcelable(_locationSearchRegion, flags)
        mapCenterCoordinate?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        _mapPolygonRegions?.let { polygonRegions ->
            parcel.writeInt(1)
            parcel.writeInt(polygonRegions.size)
            polygonRegions.forEach {
                it.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)

        parcel.writeString(locationSearchAddress)
        parcel.writeString(locationSearchCityOrZipCode)
        parcel.writeString(searchTitle)
        parcel.writeString(geoJsonData)
        parcel.writeString(_mlsNumber)
        parcel.writeStringList(mlsNumbers)
        parcel.writeStringList(propertyUids)
        parcel.writeString(savedSearchId)
        parcel.writeInt(if (isHomeSpotterSavedSearch) 1 else 0)
        parcel.writeString(_searchCategory)
        parcel.writeInt(if (_mapSearchMode) 1 else 0)
        parcel.writeInt(if (isBoundedSearch) 1 else 0)
        parcel.writeInt(if (isUpdated) 1 else 0)

        // Enum written by name after a presence flag.
        locationSearchType?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        parcel.writeString(agent)
        parcel.writeInt(mlsId)
        parcel.writeInt(searchResultsSize)
        parcel.writeInt(maxSearchResultsCap)
        parcel.writeInt(resultsStartIndex)
        parcel.writeInt(if (hideButtonBar) 1 else 0)

        parcel.writeInt(_sortFields.size)
        _sortFields.forEach {
            it.writeToParcel(parcel, 0)
        }

        searchItem?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        parcel.writeInt(booleanFields.size)
        booleanFields.entries.forEach { entry ->
            parcel.writeString(entry.key)
            parcel.writeInt(if (entry.value) 1 else 0)
        }

        // Dates go through Java serialization and are read back with readSerializable.
        parcel.writeInt(dateFields.size)
        dateFields.entries.forEach { entry ->
            parcel.writeString(entry.key)
            parcel.writeSerializable(entry.value)
        }

        parcel.writeInt(rangeFields.size)
        rangeFields.entries.forEach { entry ->
            parcel.writeString(entry.key)
            entry.value.writeToParcel(parcel, 0)
        }

        parcel.writeInt(optionFields.size)
        // Each option field writes its name, its item count, then the items.
        optionFields.entries.forEach { entry ->
            parcel.writeString(entry.key)
            parcel.writeInt(entry.value.size)
            entry.value.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        // Last value written; the creator also reads it last.
        parcel.writeInt(if (restoreSavedSearch) 1 else 0)
    }

    // Copy made by a JSON round trip, so the copy gets newly decoded lists and maps rather than
    // sharing this object's.
    fun createCopy(): FilterCriteria {
        return fromJson(this.toJson())
    }

}
