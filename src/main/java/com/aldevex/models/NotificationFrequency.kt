/*
 * Enum whose toString gives the server's word; name() stays the upper-case constant that valueOf
 * rebuilds from.
 */
package com.aldevex.models

/**
 * How often the server notifies the user of new listings for a saved search; toString gives the
 * server's name for it.
 */
enum class NotificationFrequency(private val serverName: String) {
    NEVER("never"),
    DAILY("daily"),
    INSTANT("instant");

    override fun toString(): String = serverName
}
