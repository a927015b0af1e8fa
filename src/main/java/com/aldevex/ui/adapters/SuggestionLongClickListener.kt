/*
 * Starts multi-select on a long press. For a selectable item it hides the keyboard, activates the
 * action mode, then toggles the row, so one press both opens the mode and selects that row.
 */
package com.aldevex.ui.adapters

import android.view.View

import com.aldevex.apis.MraSearchItem
import com.aldevex.ui.binding.BindingViewHolder
import com.aldevex.util.SoftKeyboardPadding

/**
 * A simple long-click listener used for handling multi-select.
 *
 * @param callback the helper that tracks the selected positions.
 */
internal class SuggestionLongClickListener(private val callback: MultiSelectActionModeCallback,
                                  private val holder: BindingViewHolder<MraSearchItem>,
                                  private val item: MraSearchItem,
                                  private val position: Int):View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        if(item.isLongPressSelectable()){
            SoftKeyboardPadding.hideKeyboard(holder.itemView)
            // The mode starts first so the title update in toggleSelection has an ActionMode to
            // write to.
            callback.setActionModeActive(true)
            callback.toggleSelection(view.context, position)
        }
        // Returning true consumes every long press, so no click follows it.
        return true
    }
}
