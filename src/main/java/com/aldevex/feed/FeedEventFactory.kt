/*
 * Builds randomized sample activity-feed events from fixed data and Faker-generated names and
 * addresses. generateEvents chooses one of twelve builders for each slot and passes it the
 * module-level lastEventTime. It then moves that clock back, so events come out newest first, and
 * the clock carries on from where it stopped on later calls. Group builders nest child events made
 * by the single-event builders. Listing previews, map previews and listing lists draw from the
 * shared badgeStyles, photoUrls, savedSearches and listingIds tables. One Faker instance serves
 * every builder.
 */
package com.aldevex.feed

import com.github.javafaker.Faker
import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.models.FeedBadge
import com.aldevex.activityfeed.models.FeedButton
import com.aldevex.activityfeed.models.FeedContact
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.models.FeedListing
import com.aldevex.activityfeed.models.FeedListingPreview
import com.aldevex.activityfeed.models.FeedListingsList
import com.aldevex.activityfeed.models.FeedMapBounds
import com.aldevex.activityfeed.models.FeedSavedSearch
import com.aldevex.activityfeed.models.MapPreview
import java.util.UUID
import kotlin.random.Random
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId

/**
 * One Faker instance serves every builder in this file, so all names, cities and addresses come
 * from the same generator.
 */
private val faker = Faker()

/**
 * Epoch seconds for the next top-level event, set once when this file's properties are first
 * initialized. It starts at the current UTC time minus 1 to 29 minutes, because nextLong excludes
 * its upper bound of 60 / 2 = 30. Only generateEvents moves it, and it only moves backward, so a
 * second call continues below the oldest timestamp of the first.
 */
private var lastEventTime: Long = OffsetDateTime.now(ZoneId.of("UTC")).minusMinutes(Random.nextLong(1, 60 / 2)).toInstant().epochSecond

/**
 * Returns count events ordered newest first; a count of zero or less skips the loop and gives an
 * empty list. Because lastEventTime is module state, two calls do not produce overlapping time
 * ranges.
 */
fun generateEvents(count: Int): List<FeedEvent> {
	val arrayList = ArrayList<FeedEvent>()
	for (i in 0 until count) {
		// nextInt(0, 12) yields 0 through 11, each equally likely. Values 0 to 10 map to the named
		// branches and 11 falls to else, so each builder has a 1 in 12 chance.
		val event = when(Random.nextInt(0, 12)) {
			0 -> contactDownloadEvent(lastEventTime)
			1 -> listingFavoritedEvent(lastEventTime)
			2 -> listingHiddenEvent(lastEventTime)
			3 -> priceReductionEvent(lastEventTime)
			4 -> statusChangedEvent(lastEventTime)
			5 -> savedListingsGroupEvent(lastEventTime)
			6 -> hiddenListingsGroupEvent(lastEventTime)
			7 -> savedSearchCreatedEvent(lastEventTime)
			8 -> congratsAdvertiseEvent(lastEventTime)
			9 -> savedSearchNewListingsEvent(lastEventTime)
			10 -> dailySavedSearchEvent(lastEventTime)
			else -> congratsNewListingEvent(lastEventTime)
		}
		arrayList.add(event)
		// Steps the shared clock back by 1 to 479 whole minutes. A draw of 5 subtracts 300
		// seconds, which keeps top-level timestamps strictly decreasing.
		lastEventTime -= (60L * Random.nextLong(1, 480))
	}
	return arrayList
}

/**
 * Builds a text-link event with no listing preview, a fixed contact in its action and a caption
 * naming a random full name.
 */
private fun contactDownloadEvent(timestamp: Long): FeedEvent {
	return FeedEvent(
		action = FeedAction.OpenContactDetail(FeedContact(null, "1230923", "matrix")),
		analyticsDescriptor = "consumer_download",
		title = "New Contact",
		sourceText = "Based on your contacts",
		cellType = "textLink",
		eventID = UUID.randomUUID().toString(),
		timestamp = timestamp,
		caption = faker.name().firstName() + " " + faker.name().lastName() + " downloaded your branded app and was added to your contacts"
	)
}

/**
 * The contact parameter defaults to a fresh random first name, and savedListingsGroupEvent passes
 * one name so that every child shares it. The address is drawn once and feeds both the preview
 * subtitle and the caption, so those two match. The action's FeedListing is a fixed value that
 * does not depend on that address.
 */
private fun listingFavoritedEvent(timestamp: Long, contact: String = faker.name().firstName()): FeedEvent {
	val address = randomAddress()
	return FeedEvent(
		action = FeedAction.ViewListing(
			FeedListing(
				"100 Sample Street, Exampleton, ST 00000",
				1,
				"5544311"
			)
		),
		analyticsDescriptor = "consumer_favorite",
		title = "Listing favorited",
		sourceText = "Based on your contacts",
		cellType = "textLink",
		eventID = UUID.randomUUID().toString(),
		listingPreview = buildListingPreview(address),
		timestamp = timestamp,
		caption = "$contact favorited a listing at " + address
	)
}

/**
 * Wraps a burst of favorited-listing events by a single contact in one group event. The parent
 * keeps the given timestamp and its title reports how many children were made.
 */
private fun savedListingsGroupEvent(timestamp: Long): FeedEvent {
	val contact = faker.name().firstName()
	val children = arrayListOf<FeedEvent>()
	var childTimestamp = timestamp
	// The range is inclusive and its bound is drawn from 5 to 49, so there are 6 to 50 children; a
	// draw of 5 gives 6.
	for (i in 0..Random.nextInt(5, 50)) {
		children += listingFavoritedEvent(childTimestamp, contact)
		// Children step back 1 to 239 seconds each, starting at the parent's own timestamp. This
		// uses a local copy, so lastEventTime is left unchanged.
		childTimestamp -= Random.nextLong(1, 60 * 4)
	}

	// cellType "group" goes with a FeedAction.Group action in every event in this file, as
	// "button" goes with a button.
	return FeedEvent(
		action = FeedAction.Group(children),
		analyticsDescriptor = "consumer_favorite",
		title = children.size.toString() + " saved listings",
		sourceText = "Based on your contacts",
		cellType = "group",
		eventID = UUID.randomUUID().toString(),
		timestamp = timestamp,
		caption = "$contact saved multiple listings."
	)
}

/**
 * Unlike listingFavoritedEvent, this sets no listingPreview, and a new address is drawn inline for
 * the caption only.
 */
private fun listingHiddenEvent(timestamp: Long, contact: String = faker.name().firstName()): FeedEvent {
	return FeedEvent(
		action = FeedAction.ViewListing(
			FeedListing(
				"100 Sample Street, Exampleton, ST 00000",
				1,
				"5544311"
			)
		),
		analyticsDescriptor = "consumer_favorite",
		title = "Listing hidden",
		sourceText = "Based on your contacts",
		cellType = "textLink",
		eventID = UUID.randomUUID().toString(),
		timestamp = timestamp,
		caption = "$contact hid a listing at " + randomAddress()
	)
}

/**
 * Mirrors savedListingsGroupEvent using hidden-listing children: 6 to 50 of them, one shared
 * contact name and steps of 1 to 239 seconds between them.
 */
private fun hiddenListingsGroupEvent(timestamp: Long): FeedEvent {
	val contact = faker.name().firstName()
	val children = arrayListOf<FeedEvent>()
	var childTimestamp = timestamp
	for (i in 0..Random.nextInt(5, 50)) {
		children += listingHiddenEvent(childTimestamp, contact)
		childTimestamp -= Random.nextLong(1, 60 * 4)
	}

	return FeedEvent(
		action = FeedAction.Group(children),
		analyticsDescriptor = "consumer_favorite",
		title = children.size.toString() + " listings hidden",
		sourceText = "Based on your contacts",
		cellType = "group",
		eventID = UUID.randomUUID().toString(),
		timestamp = timestamp,
		caption = "$contact hid multiple listings."
	)
}

/**
 * Joins street address, city and state abbreviation from a single faker.address() result with ", ".
 */
private fun randomAddress() = faker.address().let { it.streetAddress() + ", " + it.city() + ", " + it.stateAbbr() }

/**
 * Assembles a preview with random figures. The price is "$" followed by 100 to 899 and ",000", so
 * a draw of 345 gives "$345,000". Beds are 1 to 5, baths 1 to 3, and square feet join a 1 to 4
 * draw and a 0 to 999 draw with a comma, so 2 and 450 give "2,450 sqft". The image set comes from
 * photoUrls and can be the one-URL set or the empty one.
 */
fun buildListingPreview(address: String): FeedListingPreview {
	// The badge is drawn on its own, and its label, background and text colours are copied into
	// FeedBadge together so that they stay paired.
	val status = badgeStyles.random()
	return FeedListingPreview(
		images = photoUrls.random(),
		title = "$" + Random.nextInt(100, 900).toString() + ",000",
		subtitle = address,
		details = listOf(
			Random.nextInt(1, 6).toString() + " bds",
			Random.nextInt(1, 4).toString() + " ba",
			Random.nextInt(1, 5).toString() + "," + Random.nextInt(0, 1000).toString() + " sqft"
		),
		badge = FeedBadge(text = status.value, backgroundColor = status.color, textColor = status.textColor)
	)
}

/**
 * Six styles are drawn uniformly by buildListingPreview. Several share the same background colour,
 * and all of them use the same text colour.
 */
private val badgeStyles = listOf(
	StatusBadge("Active", "#64B767", "#FFFFFF"),
	StatusBadge("Contingent", "#F5A623", "#FFFFFF"),
	StatusBadge("Pending", "#F48022", "#FFFFFF"),
	StatusBadge("New", "#64B767", "#FFFFFF"),
	StatusBadge("Sold", "#DC3131", "#FFFFFF"),
	StatusBadge("Reduced", "#64B767", "#FFFFFF")
)

/**
 * Holds 55 IDs in a fixed order. dailySavedSearchEvent takes a prefix of 6 to 54 of them, so the
 * prefix always fits within the list.
 */
private val listingIds = listOf(
	"16042481",
	"16034269",
	"15903656",
	"15901355",
	"15899135",
	"15897959",
	"15893310",
	"15888408",
	"15890809",
	"15884852",
	"15882706",
	"15858895",
	"15855707",
	"15848942",
	"15264744",
	"15252502",
	"15251335",
	"15249842",
	"15248224",
	"15245079",
	"15230744",
	"15208433",
	"15206622",
	"15165341",
	"15161281",
	"15080967",
	"15078282",
	"15056297",
	"15055604",
	"15054196",
	"15045999",
	"15037473",
	"15020025",
	"14836854",
	"14814942",
	"14762569",
	"14744578",
	"14731366",
	"14701710",
	"14694800",
	"14691308",
	"14396331",
	"14390039",
	"14382640",
	"14380586",
	"14367687",
	"14362881",
	"14342497",
	"14293403",
	"7715010",
	"7598238",
	"7574187",
	"7485608",
	"7332322",
	"5570952"
)

/**
 * Eight image sets, one of which is chosen whole per preview. Six hold several URLs, one holds a
 * single URL, and the last is empty, so a preview gets no images one time in eight.
 */
private val photoUrls = listOf(
	listOf(
		"https://photos.example/1/l/15886/15886767-1.jpg?ts=1589696437",
		"https://photos.example/1/l/15886/15886767-2.jpg?ts=1589696437",
		"https://photos.example/1/l/15886/15886767-3.jpg?ts=1589696437",
		"https://photos.example/1/l/15886/15886767-4.jpg?ts=1589696437",
		"https://photos.example/1/l/15886/15886767-5.jpg?ts=1589696437",
		"https://photos.example/1/l/15886/15886767-6.jpg?ts=1589696437",
		"https://photos.example/1/l/15886/15886767-7.jpg?ts=1589696437"
	),
	listOf(
		"https://photos.example/1/l/15832/15832446-1.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-2.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-3.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-4.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-5.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-6.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-7.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-8.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-9.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-10.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-11.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-12.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-13.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-14.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-15.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-16.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-17.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-18.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-19.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-20.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-21.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-22.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-23.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-24.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-25.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-26.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-27.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-28.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-29.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-30.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-31.jpg?ts=1585444811",
		"https://photos.example/1/l/15832/15832446-32.jpg?ts=1585444811"
	),
	listOf(
		"https://photos.example/1/l/15874/15874545-1.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-2.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-3.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-4.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-5.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-6.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-7.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-8.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-9.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-10.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-11.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-12.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-13.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-14.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-15.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-16.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-17.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-18.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-19.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-20.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-21.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-22.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-23.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-24.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-25.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-26.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-27.jpg?ts=1588636603",
		"https://photos.example/1/l/15874/15874545-28.jpg?ts=1588636603"
	),
	listOf(
		"https://photos.example/1/l/15072/15072298-1.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-2.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-3.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-4.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-5.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-6.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-7.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-8.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-9.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-10.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-11.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-12.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-13.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-14.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-15.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-16.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-17.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-18.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-19.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-20.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-21.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-22.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-23.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-24.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-25.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-26.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-27.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-28.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-29.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-30.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-31.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-32.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-33.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-34.jpg?ts=1590182633",
		"https://photos.example/1/l/15072/15072298-35.jpg?ts=1590182633"
	),
	listOf(
		"https://photos.example/1/l/15892/15892335-1.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-2.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-3.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-4.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-5.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-6.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-7.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-8.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-9.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-10.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-11.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-12.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-13.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-14.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-15.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-16.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-17.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-18.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-19.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-20.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-21.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-22.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-23.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-24.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-25.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-26.jpg?ts=1590135626",
		"https://photos.example/1/l/15892/15892335-27.jpg?ts=1590135626"
	),
	listOf(
		"https://photos.example/1/l/15893/15893093-1.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-2.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-3.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-4.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-5.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-6.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-7.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-8.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-9.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-10.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-11.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-12.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-13.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-14.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-15.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-16.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-17.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-18.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-19.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-20.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-21.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-22.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-23.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-24.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-25.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-26.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-27.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-28.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-29.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-30.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-31.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-32.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-33.jpg?ts=1590178829",
		"https://photos.example/1/l/15893/15893093-34.jpg?ts=1590178829"
	),
	listOf(
		"https://photos.example/1/l/15893/15893093-34.jpg?ts=1590178829"
	),
	listOf()
)

/**
 * The caption's reduction is 1 to 49, so a draw of 12 reads "reduced its price $12k". The address
 * is drawn once and shared by the preview and the caption.
 */
private fun priceReductionEvent(timestamp: Long): FeedEvent {
	val address = randomAddress()
	return FeedEvent(
		action = FeedAction.ViewListing(
			FeedListing(
				"100 Sample Street, Exampleton, ST 00000",
				1,
				"5544311"
			)
		),
		analyticsDescriptor = "consumer_favorite",
		title = "Price reduction",
		sourceText = "Based on your saved listings",
		cellType = "textLink",
		eventID = UUID.randomUUID().toString(),
		listingPreview = buildListingPreview(address),
		timestamp = timestamp,
		caption = "Your favorite listing $address reduced its price $" + Random.nextInt(1, 50) + "k"
	)
}

/**
 * The status text is drawn from its own lowercase list, independent of the badge drawn inside
 * buildListingPreview, so the badge label and the title can differ.
 */
private fun statusChangedEvent(timestamp: Long): FeedEvent {
	val address = randomAddress()
	val status = listOf("active", "sold", "pending", "contingent").random()
	return FeedEvent(
		action = FeedAction.ViewListing(
			FeedListing(
				"100 Sample Street, Exampleton, ST 00000",
				1,
				"5544311"
			)
		),
		analyticsDescriptor = "consumer_favorite",
		title = "Status changed to $status",
		sourceText = "Based on your saved listings",
		cellType = "textLink",
		eventID = UUID.randomUUID().toString(),
		listingPreview = buildListingPreview(address),
		timestamp = timestamp,
		caption = "Your favorite listing $address changed its status to $status"
	)
}

/**
 * Centres a square box on a random point with latitude 32 to 49 and longitude -116 to -82. Its
 * half-width r is half of a 0.005 to 0.01 draw, so between 0.0025 and 0.005 degrees. With lat 40
 * and r 0.004 the box spans 39.996 to 40.004. The title shows the count it is given, and the
 * action is an independent pick from savedSearches.
 */
private fun buildMapPreview(count: Int): MapPreview {
	val lat = Random.nextDouble(32.0, 49.0)
	val lng = Random.nextDouble(-116.0, -82.0)
	val r = Random.nextDouble(0.005, 0.01) / 2
	return MapPreview(
		bounds = FeedMapBounds(
			maxLat = lat + r,
			maxLng = lng + r,
			minLat = lat - r,
			minLng = lng - r
		),
		title = count.toString() + " LISTINGS",
		action = savedSearches.random()
	)
}

/**
 * Four open-saved-search actions, used both as event actions and as map-preview actions. Each use
 * draws again, so one event can point at different searches.
 */
private val savedSearches = listOf(
	FeedAction.OpenSavedSearch(FeedSavedSearch("103620", "3+ beds")),
	FeedAction.OpenSavedSearch(FeedSavedSearch("3173947", "Sample Saved Search")),
	FeedAction.OpenSavedSearch(FeedSavedSearch("2937483", "Homes for Pat and Chris")),
	FeedAction.OpenSavedSearch(FeedSavedSearch("3178732", "Huge Search"))
)

/**
 * Builds a button event whose action and button both open the first newListingCount entries of
 * listingIds. The caption reports that same count.
 */
private fun dailySavedSearchEvent(timestamp: Long): FeedEvent {
	val savedSearch = savedSearches.random()
	// Gives 6 to 54 listings, which always fits within the 55 IDs in listingIds.
	val newListingCount = Random.nextInt(6, 55)
	// The action and button each build an equal list with the fixed title "1+ Bed", while the
	// message names a separately drawn saved search.
	return FeedEvent(
		action = FeedAction.ViewListings(
			FeedListingsList(
				title = "1+ Bed",
				ids = listingIds.take(newListingCount)
			)
		),
		analyticsDescriptor = "consumer_favorite",
		title = "Daily saved search updates",
		sourceText = "Based on your saved search",
		cellType = "button",
		eventID = UUID.randomUUID().toString(),
		button = FeedButton(
			title = "View new listings",
			action = FeedAction.ViewListings(
				FeedListingsList(
					title = "1+ Bed",
					ids = listingIds.take(newListingCount)
				)
			)
		),
		timestamp = timestamp,
		caption = "Your saved search \"${savedSearch.savedSearch?.savedSearchTitle}\" added $newListingCount listings"
	)
}

/**
 * The event action and the map preview's action come from separate draws from savedSearches. The
 * preview count is 0 to 99 and does not depend on the number of children, because this event has
 * none.
 */
private fun savedSearchCreatedEvent(timestamp: Long, contact: String = faker.name().firstName()): FeedEvent {
	return FeedEvent(
		action = savedSearches.random(),
		analyticsDescriptor = "new_listing",
		title = "Saved search created",
		sourceText = "Based on your contacts",
		cellType = "textLink",
		eventID = UUID.randomUUID().toString(),
		savedSearchPreview = buildMapPreview(Random.nextInt(0, 100)),
		timestamp = timestamp,
		caption = "$contact saved a new search in " + faker.address().city()
	)
}

/**
 * This builder is never chosen directly by generateEvents; it only makes the children of
 * savedSearchNewListingsEvent. The caption is just the drawn address.
 */
private fun newListingAddedEvent(timestamp: Long): FeedEvent {
	val address = randomAddress()
	val listingId = "5544311"
	return FeedEvent(
		action = FeedAction.ViewListing(
			FeedListing(
				"100 Sample Street, Exampleton, ST 00000",
				1,
				listingId
			)
		),
		analyticsDescriptor = "consumer_favorite",
		title = "New listing added",
		sourceText = "Based on your saved search",
		cellType = "textLink",
		eventID = UUID.randomUUID().toString(),
		listingPreview = buildListingPreview(address),
		timestamp = timestamp,
		caption = address
	)
}

private fun savedSearchNewListingsEvent(timestamp: Long): FeedEvent {
	val newListings = arrayListOf<FeedEvent>()
	// Draws 2 to 4, but the inclusive loop below makes one more child than that. A draw of 3
	// yields 4 children while the map preview reads "3 LISTINGS".
	val newListingsCount = Random.nextInt(2, 5)
	var childTimestamp = timestamp
	for (i in 0..newListingsCount) {
		newListings.add(newListingAddedEvent(childTimestamp))
		// Children step back 1 to 239 seconds from the parent timestamp, on a local copy of the
		// clock.
		childTimestamp -= Random.nextLong(1, 240)
	}
	// The search named in the caption is a separate draw from the one inside buildMapPreview.
	val savedSearch = savedSearches.random()
	return FeedEvent(
		action = FeedAction.Group(newListings),
		analyticsDescriptor = "consumer_favorite",
		title = "Your saved search has new listings",
		sourceText = "Based on your saved search",
		cellType = "group",
		eventID = UUID.randomUUID().toString(),
		savedSearchPreview = buildMapPreview(newListingsCount),
		timestamp = timestamp,
		caption = savedSearch.savedSearch?.savedSearchTitle + " added new listings"
	)
}

/**
 * The listingId value feeds both the view action and the mls_number query parameter of the
 * button's web URL. Changing the variable therefore updates both places.
 */
private fun congratsAdvertiseEvent(timestamp: Long): FeedEvent {
	val address = randomAddress()
	val listingId = "5544311"
	return FeedEvent(
		action = FeedAction.ViewListing(
			FeedListing(
				"100 Sample Street, Exampleton, ST 00000",
				1,
				listingId
			)
		),
		analyticsDescriptor = "consumer_favorite",
		title = "Congrats on your new listing",
		sourceText = "Based on your listings",
		cellType = "button",
		eventID = UUID.randomUUID().toString(),
		listingPreview = buildListingPreview(address),
		button = FeedButton(
			title = "Create Boost listing ad",
			action = FeedAction.OpenWeb(
				url = "https://qa25-api.example/dashboard/integration/campaign/partner" +
						"?partner=connect" +
						"&zip=00000" +
						"&mls_number=$listingId"
			)
		),
		timestamp = timestamp,
		caption = "Advertise your new listing to thousands of potential buyers across the web"
	)
}

/**
 * Same shape as congratsAdvertiseEvent but uses a text link with no button.
 */
private fun congratsNewListingEvent(timestamp: Long): FeedEvent {
	// The caption is only the drawn address, and that address is also the preview subtitle.
	val address = randomAddress()
	return FeedEvent(
		action = FeedAction.ViewListing(
			FeedListing(
				"100 Sample Street, Exampleton, ST 00000",
				1,
				"5544311"
			)
		),
		analyticsDescriptor = "consumer_favorite",
		title = "Congrats on your new listing",
		sourceText = "Based on your listings",
		cellType = "textLink",
		eventID = UUID.randomUUID().toString(),
		listingPreview = buildListingPreview(address),
		timestamp = timestamp,
		caption = address
	)
}
