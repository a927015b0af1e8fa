/*
 * Makes `collection in value` true when the collection contains the value, because `a in b` calls
 * b.contains(a).
 */
package com.aldevex.util.ktx

operator fun <T> T.contains(collection: Collection<T>): Boolean {
    return collection.contains(this)
}
