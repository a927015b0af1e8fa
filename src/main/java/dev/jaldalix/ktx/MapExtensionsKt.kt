/*
 * Builds a new map without the entries whose value is null.
 */
package dev.jaldalix.ktx

inline fun <K, V : Any> Map<K, V?>.filterNotNullValues(): Map<K, V> = mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
