/*
 * Enumerates push notification targets by their raw server strings, reserving UNKNOWN__ for values
 * not listed here.
 */
package com.aldevex.type

enum class PushNotificationTarget(val rawValue: String) {
  ACTIVITY_FEED("ACTIVITY_FEED"),
  ACTIVITY_FEED_SAVED_SEARCH_CREATED("ACTIVITY_FEED_SAVED_SEARCH_CREATED"),
  ACTIVITY_FEED_SAVED_SEARCH_MATCH("ACTIVITY_FEED_SAVED_SEARCH_MATCH"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object
}
