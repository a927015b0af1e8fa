/*
 * Robolectric tests of `FilterCriteria` and the app's search manager. The first test sets a
 * callback, starts a search and pumps the main looper until the callback has results. It then
 * checks the matching keys, their order, the total and the fields of one listing. The others check
 * that criteria survive JSON and Parcel round trips, and that choosing the "Sold" status needs the
 * VOW agreement until `clearVowRestrictedFields` restores the default "Active".
 */
package com.aldevex.search

import android.os.Looper
import android.os.Parcel
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.StandInRule
import com.aldevex.apis.MraSearchItem
import com.aldevex.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Property search through the app's search manager against the stand-in's seeded listings, and
 * the criteria rules a search rests on.
 */
@RunWith(RobolectricTestRunner::class)
class PropertySearchTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Builds an option whose label and value are the same string.
     */
    private fun option(value: String) = OptionItem(value, value)

    @Test
    fun regionSearchWithCriteriaGivesTheMatchingListingsInOrder() {
        // Central Boise: Eagle and Meridian lie outside, among them a 4-bed listing in range.
        val criteria = FilterCriteria().apply {
            setLocationSearchRegion(CoordinateRegionMinMax(43.57, -116.30, 43.70, -116.15))
            setRangeValue(PropertyField.PRICE, RangeValue(option("300000"), option("800000")))
            // With no upper bound the range is open-ended, so this means 4 bedrooms or more.
            setRangeValue(PropertyField.BEDROOMS, RangeValue(option("4"), null))
            addSortField(PropertyField.PRICE.getName(), SortField.SortOrder.DESCENDING)
        }
        var results: List<HomeAnnotation>? = null
        var total = -1
        BaseApplication.getSearchManager().setCallback(object : SearchCallback {
            // Passes the results through unchanged, so the test sees exactly what the search
            // returned.
            override fun filterResults(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalListings: Int) = propertyList

            override fun onSearchComplete(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalListings: Int) {
                results = propertyList
                total = totalListings
            }

            override fun onSearchError(filterCriteria: FilterCriteria?, e: Exception) {
                // A search error is rethrown as an `AssertionError` carrying the cause.
                throw AssertionError("search failed", e)
            }
        })

        BaseApplication.getSearchManager().search(criteria)
        // The loop polls for up to 10 seconds, sleeping 20 ms and then idling the main looper so
        // any callback posted there runs. If time runs out, `results` stays null and `results!!`
        // throws.
        val deadline = System.currentTimeMillis() + 10_000
        while (results == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val found = results!!
        // The results are sorted by price descending, so 3100104 comes before 3100101, and the
        // total agrees with the two found.
        assertEquals(listOf("3100104", "3100101"), found.map { it.getListingKey() })
        assertEquals(2, total)
        assertEquals(listOf("1418 Maplecrest Ln"), found.filter { it.getListingKey() == "3100101" }.map { it.title() })
        assertEquals(Coordinate(43.6321, -116.1948), found[1].getCoordinate())
    }

    @Test
    fun criteriaSurviveJsonAndParcelRoundTrips() {
        val criteria = FilterCriteria().apply {
            setMapPolygonRegions(listOf(CoordinateRegionPolygon().apply {
                addLatLng(43.60, -116.25)
                addLatLng(43.65, -116.18)
                addLatLng(43.58, -116.15)
            }))
            setRangeValue(PropertyField.BATHROOMS, RangeValue(option("2"), option("3")))
            setOptionValues(PropertyField.PROPERTY_TYPE, arrayListOf(option("Condominium")))
            addSortField(PropertyField.LISTING_DATE.getName(), SortField.SortOrder.DESCENDING)
            searchItem = MraSearchItem(HomeOptions.SearchItem.SERVER_AREA, "Boise, ID", "Boise", url = "http://localhost/search/area?city=Boise")
        }

        // Both round trips rely on `FilterCriteria.equals` comparing every field set above.
        assertEquals(criteria, FilterCriteria.fromJson(criteria.toJson()))

        val parcel = Parcel.obtain()
        criteria.writeToParcel(parcel, 0)
        // Writing leaves the position at the end, so it is rewound before `createFromParcel`
        // reads.
        parcel.setDataPosition(0)
        assertEquals(criteria, FilterCriteria.CREATOR.createFromParcel(parcel))
        // Returns the parcel to Android's pool once it is no longer read.
        parcel.recycle()
    }

    @Test
    fun soldListingsNeedTheVowAgreementUntilClearedBackToTheDefaults() {
        // Both the configured status list and its "Sold" entry must exist, or the `!!` throws.
        val statuses = AppConfig.getInstance().getOptionList("mraFilterPropertyStatusList")!!
        val criteria = FilterCriteria()
        // A new `FilterCriteria` starts with only the "Active" status.
        assertEquals(listOf("Active"), criteria.getOptionValues(PropertyField.PROPERTY_STATUS)!!.map { it.getValue() })
        assertFalse(criteria.requiresVowAgreement())

        criteria.setOptionValues(PropertyField.PROPERTY_STATUS, arrayListOf(statuses.findByValue("Sold")!!))
        assertTrue(criteria.requiresVowAgreement())

        // With only the restricted status chosen, clearing falls back to the configured default.
        criteria.clearVowRestrictedFields()
        assertEquals(listOf("Active"), criteria.getOptionValues(PropertyField.PROPERTY_STATUS)!!.map { it.getValue() })
        assertFalse(criteria.requiresVowAgreement())
    }
}
