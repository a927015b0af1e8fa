/*
 * Describes an editable text field with two-way text, optional icons and an optional text watcher.
 * hintEnabled and helperVisible are mediators fed by the hint and helper text, each starting true
 * until its source emits.
 */
package com.aldevex.ui.epoxy

import android.text.TextWatcher
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import dev.jaldalix.ktx.liveDataOf

data class TextEditItem(
    val text: MutableLiveData<String>,
    val hint: LiveData<String?> = liveDataOf(null),
    val hintFloat: Boolean = true,
    val hintEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        /**
         * Stays true until hint emits a value while the mediator is observed.
         */
        value = true
        /**
         * Example: hint "Name" with hintFloat false gives false, and a null hint gives false.
         */
        addSource(hint, HintFloatObserver(this, hintFloat))
    },
    val helperText: LiveData<String?> = liveDataOf(null),
    val minLines: Int = 1,
    val maxLines: Int = Integer.MAX_VALUE,
    val startIcon: IconItem? = null,
    val endIcon: IconItem? = null,
    val textListener: TextWatcher? = null
) {
    // Visible only while the helper text has content
    val helperVisible: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // Helper space shows until the first helperText value arrives.
        value = true
        addSource(helperText, HelperVisibilityObserver(this))
    }
}
