/*
 * Shows search suggestions from an in-memory list and sends each row's taps either to multi-select
 * or to the view model. While an action mode is active, a tap toggles selectable items and shows a
 * snackbar for the rest. Otherwise a tap hides the keyboard and hands the item to the view model.
 * Long press selection is wired only when the callback has a menu.
 */
package com.aldevex.ui.adapters

import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.aldevex.R
import com.aldevex.apis.MraSearchItem
import com.aldevex.ui.binding.BindingViewHolder
import com.aldevex.util.SoftKeyboardPadding
import com.aldevex.viewmodel.SearchSuggestionsViewModel

/**
 * Simple adapter used to display search suggestions.
 *
 * @param actionModeCallback a helper used for group select
 * @see MultiSelectActionModeCallback
 */
class SearchSuggestionsAdapter(
                                    val viewModel: SearchSuggestionsViewModel,
                                    var actionModeCallback: MultiSelectActionModeCallback? = null
                                ): ItemListAdapter<MraSearchItem>() {

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the getItems()
     * override, since both would compile to getItems.
     */
    @get:JvmName("getItemList")
    val items = ArrayList<MraSearchItem>()
    override fun getLayoutId(position: Int) = R.layout.list_suggestion_row

    override fun getItems(): List<MraSearchItem> {
        return items
    }

    override fun getItemAt(position: Int) = items[position]

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BindingViewHolder<MraSearchItem>, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItemAt(position)

        holder.itemView.setOnClickListener { v ->
            when {
                // A missing callback and an inactive one are treated the same, so the tap takes
                // the normal selection path.
                actionModeCallback != null && (actionModeCallback?.isActionModeActive() == true)-> {
                    when {
                        item.isLongPressSelectable() -> {
                            //toggle the current selection state
                            actionModeCallback?.toggleSelection(v.context, position)
                        }
                        else -> {
                            // The snackbar is anchored to the view with id coordinator_layout,
                            // looked up from the row's root view.
                            val parent = v.rootView.findViewById<View>(R.id.coordinator_layout)
                            val snackbar = Snackbar.make(parent, R.string.multi_select_not_selectable, Snackbar.LENGTH_SHORT)
                            snackbar.setTextColor(v.context?.getColor(R.color.default_text_color_inverted) ?: 0)
                            snackbar.show()
                        }
                    }
                }
                else -> {
                    SoftKeyboardPadding.hideKeyboard(holder.itemView)
                    viewModel.savePreviousItem(item)
                    viewModel.selectSearchItem(item)
                }
            }
        }

        //We only set the long click listener if we have an actionModeCallback
        actionModeCallback?.let { actModeCallback ->
            if(actModeCallback.hasMenu()){
                holder.itemView.setOnLongClickListener (SuggestionLongClickListener(actModeCallback, holder, item, position))
                // Rows are recycled, so the selected state is reapplied from the callback on every
                // bind. It is set only when the callback has a menu.
                holder.itemView.isSelected = actModeCallback.isSelected(position)
            }
        }

    }
}
