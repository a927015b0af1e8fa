/*
 * Sets the hint-enabled flag on each hint update: a null or blank hint disables it, otherwise
 * hintFloat decides.
 */
package com.aldevex.ui.epoxy

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class HintFloatObserver(private val hintEnabled: MediatorLiveData<Boolean>, private val hintFloat: Boolean) :
    Observer<String?> {

    override fun onChanged(currentValue: String?) {
        hintEnabled.value = if (currentValue.isNullOrBlank()) false else hintFloat
    }
}
