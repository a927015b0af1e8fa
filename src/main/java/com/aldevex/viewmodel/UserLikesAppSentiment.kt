/*
 * Three values, so a missing answer can be stored and sent as "unknown" instead of as false.
 */
package com.aldevex.viewmodel

/**
 * Whether the user said they like the app. The key is what is stored (ReviewPrefs) and what the
 * server's user_likes_app parameter receives, so toString gives it.
 */
enum class UserLikesAppSentiment(val key: String) {
    TRUE("true"),
    FALSE("false"),
    UNKNOWN("unknown");

    override fun toString(): String = key
}
