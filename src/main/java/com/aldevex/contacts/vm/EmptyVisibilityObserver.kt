/*
 * Sets the result to View.GONE for empty text and to View.VISIBLE otherwise, and whitespace-only
 * text counts as non-empty.
 */
package com.aldevex.contacts.vm

import android.view.View
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class EmptyVisibilityObserver(private val result: MediatorLiveData<Int>) : Observer<String> {
    override fun onChanged(t: String) {
        result.value = if (t.isEmpty()) { View.GONE } else { View.VISIBLE}
    }
}
