package com.aldevex.ui.adapters

import android.content.Context
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode

import com.aldevex.R

/**
 * Helper class that simplifies group select using an action mode in RecyclerViews.
 *
 * @param actionModeAdapter must implement [ItemChangeNotifier]
 */
class MultiSelectActionModeCallback(private val activity: AppCompatActivity,
                                    private val actionModeAdapter: ItemChangeNotifier,
                                    private val onActionItemClicked:(ActionMode?, MenuItem?, MultiSelectActionModeCallback) -> Boolean,
                                    private val menuResId:Int
) : ActionMode.Callback {

    private var actionModeActive:Boolean = false
    /**
     * Kept in selection order with no duplicates, because toggleSelection checks contains before
     * adding.
     */
    private val selectedPositions = ArrayList<Int>()
    private var actionMode: ActionMode? = null

    /*
     * Change the given position as being selected (or not selected if previously selected)
     */
    fun toggleSelection(context: Context, position: Int) {
        when {
            !selectedPositions.contains(position) -> {
                selectedPositions.add(position)
                actionModeAdapter.notifyItemChanged(position)
                updateTitle(context, selectedPositions.size)
            }
            else -> {
                selectedPositions.remove(position)
                actionModeAdapter.notifyItemChanged(position)
                // Deselecting the last position ends the action mode instead of showing a count of
                // zero.
                when(selectedPositions.size) {
                    0 -> setActionModeActive(false)
                    else -> updateTitle(context, selectedPositions.size)
                }
            }
        }
    }

    fun getSelectedPositions(): List<Int> {
        // Returns the live backing list rather than a copy, so it changes as selections toggle and
        // empties when the action mode is destroyed.
        return selectedPositions
    }

    /*
     * Is the action mode active?
     */
    fun isActionModeActive(): Boolean {
        return actionModeActive
    }

    fun isSelected(pos: Int): Boolean {
        return selectedPositions.contains(pos)
    }

    /*
     * Does this action mode instance have any menu items?
     */
    fun hasMenu(): Boolean{
        return menuResId != 0
    }

    /*
     * (De)Activate the action mode
     */
    fun setActionModeActive(activeState: Boolean) {
        actionModeActive = activeState
        when(activeState) {
            true -> startActionMode()
            else -> finishActionMode()
        }
    }

    /*
     * Set a new multi-select count in the Action Bar title
     */
    private fun updateTitle(context: Context, count: Int) {
        actionMode?.setTitle(String.format(context.getString(R.string.multi_select_count), count))
    }

    /*
     * End the action mode instance, if any
     */
    private fun finishActionMode() {
        actionMode?.finish()
    }

    /*
     * Resets the state for all positions to unselected.
     * This should only be called by [ActionMode.Callback.onDestroyActionMode]
     */
    private fun notifyAndClearSelection() {
        // Each position is removed before its row is notified, so a rebind sees isSelected as
        // false.
        while(selectedPositions.size > 0) {
            val pos = selectedPositions[0]
            selectedPositions.removeAt(0)
            actionModeAdapter.notifyItemChanged(pos)
        }
    }

    /*
     * Activate the action mode
     */
    private fun startActionMode() {
        actionModeActive = true
        // startSupportActionMode can return null; actionMode then stays null and title updates and
        // finishing do nothing.
        actionMode = activity.startSupportActionMode(this)
    }

    /**
     * Passes this so the handler can read selections or end the action mode.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return onActionItemClicked(mode, item, this)
    }

    // Inflates the menu, if any, into the action mode
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Zero means no menu, matching hasMenu.
        return when {
            menuResId == 0 -> false
            else -> {
                mode.menuInflater.inflate(menuResId, menu)
                true
            }
        }
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // Clears the flag and selection here too, covering an action mode ended by the user rather
        // than through setActionModeActive(false).
        actionModeActive = false
        notifyAndClearSelection()
    }
}
