/*
 * Shows the view model's search suggestions in a vertical list and lets the user multi-select rows
 * and delete them through an action mode. The view model is scoped to the activity, so other
 * fragments of that activity share it. Data flows from the suggestions LiveData into the adapter's
 * item list, and deletions flow back through removePreviousItems.
 */
package com.aldevex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.R
import com.aldevex.databinding.SearchSuggestionsBinding
import com.aldevex.ui.adapters.MultiSelectActionModeCallback
import com.aldevex.ui.adapters.SearchSuggestionsAdapter
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import dev.jaldalix.ktx.bind
import dev.jaldalix.ktx.replaceWith

class SearchSuggestionsFragment : Fragment() {

    /**
     * Created with the activity as owner, so the same instance outlives this fragment's view.
     */
    private val viewModel: SearchSuggestionsViewModel by viewModels({ requireActivity() })
    private val recyclerView by bind<RecyclerView>(R.id.search_suggestions_recycler_view)
    private val adapter: SearchSuggestionsAdapter by lazy {
        SearchSuggestionsAdapter(viewModel)
    }

    private val actionModeCallback by lazy {
        // Yields null when the host is not an AppCompatActivity, and the adapter then gets no
        // action-mode callback.
        val activity = activity as? AppCompatActivity ?: return@lazy null

        val actionCallback = { _: ActionMode?, item: MenuItem?, multiSelect: MultiSelectActionModeCallback ->
            if (item?.itemId == R.id.action_delete) {
                // Remove the selected items through the view model and notify the adapter of each removed position
                val selectedItems = multiSelect.getSelectedPositions().map {
                    // Items are looked up by position before the view model removes them, while
                    // the positions still index the current adapter.items.
                    adapter.items[it]
                }
                viewModel.removePreviousItems(selectedItems)
                multiSelect.getSelectedPositions().forEach {
                    adapter.notifyItemRemoved(it)
                }
                multiSelect.setActionModeActive(false)
            }
            multiSelect.setActionModeActive(false)
            true
        }

        MultiSelectActionModeCallback(
                activity,
                adapter,
                actionCallback,
                R.menu.multi_select_delete)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return SearchSuggestionsBinding.inflate(inflater, container, false).apply {
            setViewModel(this@SearchSuggestionsFragment.viewModel)
            lifecycleOwner = viewLifecycleOwner
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@SearchSuggestionsFragment.context)
            adapter = this@SearchSuggestionsFragment.adapter
        }

        // Reading the lazy property here builds the callback once the fragment is attached, so the
        // activity cast can succeed.
        adapter.actionModeCallback = actionModeCallback

        // Tied to the view lifecycle so updates stop when the view is destroyed; each emission
        // replaces the whole list and redraws every row.
        viewModel.suggestions.observe(viewLifecycleOwner) {
            adapter.items.replaceWith(it)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only clears the view model's previous items; the adapter is not touched here.
     */
    fun refresh() {
        viewModel.clearPreviousItems()
    }

    companion object

}
