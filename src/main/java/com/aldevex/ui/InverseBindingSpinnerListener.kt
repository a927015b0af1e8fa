/*
 * Spinner selection listener that notifies data binding's InverseBindingListener only when the
 * selected position differs from the spinner's tag. Both spinner and changeListener must be
 * assigned before the first selection, because reading either lateinit field earlier throws.
 */
package com.aldevex.ui

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.databinding.InverseBindingListener

/** An OnItemSelectedListener that will trigger inverse binding adapters. */
class InverseBindingSpinnerListener : AdapterView.OnItemSelectedListener {
    lateinit var spinner: Spinner
    lateinit var changeListener: InverseBindingListener

    override fun onItemSelected(parent: AdapterView<*>,
                                view: View,
                                position: Int,
                                id: Long) {

        if (spinner.tag != position) {
            changeListener.onChange()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
