/*
 * Each constant splits at its first "___" into a category and an action, both lower-cased with
 * underscores turned into spaces.
 */
package com.aldevex.analytics

/**
 * The app's category / action events: each name is CATEGORY___ACTION, so MLS_INTEGRATION___VIEW_CONTACT
 * is category "mls integration", action "view contact".
 */
enum class AnalyticEvent {
    ACTIVITY_FEED___OPEN_URL,
    ACTIVITY_FEED___OPEN_ACTIVITY_FEED_EVENT,
    MLS_INTEGRATION___VIEW_CONTACT,
    MLS_INTEGRATION___ADD_CONTACT,
    MLS_INTEGRATION___EDIT_CONTACT,
    MLS_INTEGRATION___CONTACT_INVITE,
    MLS_INTEGRATION___CONTACT_MESSAGE,
    MENU___SEND_SHARE_THIS_APP,
    LDP___OPEN_LDP;

    /**
     * LDP___OPEN_LDP gives "ldp" here and "open ldp" as its action; a name without "___" would
     * give the whole name for both.
     */
    val category: String get() = name.substringBefore("___").lowercase().replace('_', ' ')

    val action: String get() = name.substringAfter("___").lowercase().replace('_', ' ')
}
