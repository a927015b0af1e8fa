/*
 * Factory shortcuts for MutableLiveData, including one for single-use Event values, and a
 * two-source combine that combineLatest also delegates to.
 */
package dev.jaldalix.ktx

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import dev.jaldalix.ktx.event.Event

fun <T> mutableLiveData(): MutableLiveData<T> = MutableLiveData()

fun <T> mutableLiveData(value: T): MutableLiveData<T> = MutableLiveData(value)

fun <T> eventLiveData(): MutableLiveData<Event<T>> = MutableLiveData()

/** A LiveData that holds value from the start. */
fun <T> liveDataOf(value: T): LiveData<T> = MutableLiveData(value)

/**
 * Emits combiner's result whenever either source changes, with the latest value of each (null
 * until a source has one).
 */
fun <A, B, R> LiveData<A>.combine(other: LiveData<B>, combiner: (A?, B?) -> R): MediatorLiveData<R> =
    MediatorLiveData<R>().also { result ->
        result.addSource(this) { result.value = combiner(it, other.value) }
        // Here value is the receiver LiveData's value, not the mediator's, because also names its
        // argument result.
        result.addSource(other) { result.value = combiner(value, it) }
    }
