/*
 * Maps the server's account merge request status strings onto Kotlin constants, keeping a fallback
 * so unrecognised statuses still decode.
 */
package com.aldevex.type

enum class AccountMergeRequestStatus(val rawValue: String) {
  COMPLETE("COMPLETE"),
  OPEN("OPEN"),
  RECEIVER_DENIED("RECEIVER_DENIED"),
  REQUESTER_DENIED("REQUESTER_DENIED"),
  REQUESTER_SNOOZED("REQUESTER_SNOOZED"),
  REQUESTER_SNOOZED_EXPIRED("REQUESTER_SNOOZED_EXPIRED"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Searches every constant for an exact, case-sensitive rawValue match, so "open" or any newer
     * server status yields UNKNOWN__ instead of throwing.
     */
    fun fromRawValue(rawValue: String): AccountMergeRequestStatus = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
