/*
 * Turns each helper-text update into a visibility flag, false for null, empty or whitespace-only
 * text.
 */
package com.aldevex.ui.epoxy

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class HelperVisibilityObserver(private val helperVisible: MediatorLiveData<Boolean>) : Observer<String?> {

    override fun onChanged(currentValue: String?) {
        helperVisible.value = !currentValue.isNullOrBlank()
    }
}
