package com.aldevex.models

import com.aldevex.FilterCriteria

/**
 * A search saved on the server, with what the user may do with it.
 */
class SavedSearch(val id: String, var name: String?) {
    var canEdit: Boolean = true
    var canEditName: Boolean = true
    var canDelete: Boolean = true
    var criteriaDescription: String? = null
    var notificationFrequency: NotificationFrequency = NotificationFrequency.NEVER
    var criteria: FilterCriteria? = null
}
