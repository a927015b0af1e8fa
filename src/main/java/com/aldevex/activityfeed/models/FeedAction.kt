/*
 * Models the actions a feed event can carry as a sealed hierarchy, each subtype chosen by its
 * serial name, with every field defaulting to null when absent.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Action attached to a feed event, serialized polymorphically by subtype name.
 */
@Serializable
sealed class FeedAction {
    @Serializable @SerialName("group")
    data class Group(val events: List<FeedEvent>? = null) : FeedAction() {
        /**
         * Excluded from serialization and, being declared in the body, also from equals, hashCode
         * and copy, so a copied Group starts collapsed again.
         */
        @Transient
        var expanded: Boolean = false
    }
    @Serializable @SerialName("viewListing")
    data class ViewListing(
        val listing: FeedListing? = null,
        val contact: FeedContact? = null
    ) : FeedAction()
    @Serializable @SerialName("viewListingsList")
    data class ViewListings(
        val listingsList: FeedListingsList? = null
    ) : FeedAction()
    @Serializable @SerialName("openContactDetail")
    data class OpenContactDetail(
        val contact: FeedContact? = null
    ) : FeedAction()
    @Serializable @SerialName("openSavedSearch")
    data class OpenSavedSearch(
        val savedSearch: FeedSavedSearch? = null
    ) : FeedAction()
    /**
     * LaunchBoost and OpenWeb have the same url shape, so only the serial name tells them apart
     * when decoding.
     */
    @Serializable @SerialName("launchBoost")
    data class LaunchBoost(val url: String? = null) : FeedAction()
    @Serializable @SerialName("openWeb")
    data class OpenWeb(val url: String? = null) : FeedAction()

}
