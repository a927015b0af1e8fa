package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

/**
 * The contact an action opens: by contactId when known, otherwise looked up by leadId and
 * sourceType.
 */
@Serializable
data class FeedContact(
    val contactId: String? = null,
    val leadId: String? = null,
    val sourceType: String? = null,
    val firstName: String? = null,
    val lastName: String? = null
)
