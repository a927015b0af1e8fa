/*
 * Recomputes a row's clickable flag whenever enabled changes: true only while enabled and a click
 * handler exists.
 */
package com.aldevex.ui.epoxy

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class ClickableObserver(private val clickable: MediatorLiveData<Boolean>, private val item: TextIconItem) :
    Observer<Boolean> {

    override fun onChanged(currentValue: Boolean) {
        clickable.value = currentValue!! && item.handler?.onItemClick != null
    }
}
