/*
 * Empties a collection in place and refills it, and copies a collection into a new observable list
 * that way.
 */
@file:JvmName("CollectionUtilsKt")

package dev.jaldalix.ktx

import androidx.databinding.ObservableList
import dev.jaldalix.ktx.listlivedata.MyObservableArrayList

fun <T> MutableCollection<T>.replaceWith(collection: Collection<T>) {
    if (collection === this) return // Avoid adding a collection to itself

    // An empty argument leaves the receiver empty after this clear.
    clear()
    addAll(collection)
}

fun <T> Collection<T>.toObservableList(): ObservableList<T> {
    return MyObservableArrayList<T>().apply {
        replaceWith(this@toObservableList)
    }
}
