/*
 * Helpers that wrap a value in LiveData or merge several LiveData into a MediatorLiveData that
 * recomputes its value on every source change.
 */
package dev.jaldalix.ktx

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * A LiveData that holds this value from the start.
 */
fun <T> T.toLiveData(): MutableLiveData<T> = MutableLiveData(this)

/**
 * Emits combiner's result whenever either source changes, with the latest value of each.
 */
fun <A, B, R> combineLatest(first: LiveData<A>, second: LiveData<B>, combiner: (A?, B?) -> R): MediatorLiveData<R> =
    first.combine(second, combiner)

/**
 * Emits combiner's result whenever any of the three sources changes, with the latest value of each.
 */
fun <A, B, C, R> combineLatest3(first: LiveData<A>, second: LiveData<B>, third: LiveData<C>, combiner: (A?, B?, C?) -> R): MediatorLiveData<R> =
    MediatorLiveData<R>().also { result ->
        result.addSource(first) { result.value = combiner(it, second.value, third.value) }
        // Each callback takes the changed value from its own source and reads the other sources'
        // current values, which are null until set; the result stays unset until some source
        // emits.
        result.addSource(second) { result.value = combiner(first.value, it, third.value) }
        result.addSource(third) { result.value = combiner(first.value, second.value, it) }
    }
