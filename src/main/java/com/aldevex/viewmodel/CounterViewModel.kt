/*
 * Holds three independent mutable integer LiveData values; no logic links them.
 */
package com.aldevex.viewmodel

import androidx.lifecycle.ViewModel
import dev.jaldalix.ktx.mutableLiveData

class CounterViewModel : ViewModel() {
    val firstValue = mutableLiveData<Int>()
    val secondValue = mutableLiveData<Int>()
    val thirdValue = mutableLiveData<Int>()
}
