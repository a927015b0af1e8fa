package com.aldevex.viewmodel

import androidx.lifecycle.ViewModel
import dev.jaldalix.ktx.e_2

/**
 * This ViewModel has a no-argument constructor, so the default factory can create it.
 */
class CounterViewModel : ViewModel() {
    val firstValue = e_2.a<Int>()
    val secondValue = e_2.a<Int>()
    val thirdValue = e_2.a<Int>()
}
