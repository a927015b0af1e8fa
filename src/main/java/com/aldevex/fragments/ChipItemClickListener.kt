/*
 * Turns a tap on a chip list row into a field click on the search criteria fragment, using the row
 * list stored in the sparse array under this listener's position.
 */
package com.aldevex.fragments

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.AdapterView
import com.aldevex.models.CriteriaRow
import java.util.ArrayList

internal class ChipItemClickListener(
    private val array: SparseArray<*>,
    private val position: Int,
    private val fragment: SearchCriteriaFragment
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View, index: Int, id: Long) {
        // A missing list or an index past its end gives a null bundle, so the tap is ignored.
        val fields = array.get(position) as ArrayList<CriteriaRow>?
        val bundle: Bundle? = fields?.getOrNull(index)?.toBundle()
        if (bundle != null) {
            fragment.onFieldClicked(position, view, index, bundle)
        }
    }
}
