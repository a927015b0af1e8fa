package dev.jaldalix.ktx.listlivedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dev.jaldalix.ktx.toObservableList

/**
 * A LiveData holding an observable copy of this list.
 */
fun <T> List<T>.listLiveData(): LiveData<List<T>> = MutableLiveData(toObservableList())
