/*
 * Adapts paged data to data-bound rows. The layout id chosen for each position doubles as the view
 * type, so onCreateViewHolder can inflate that layout directly. Each bind passes the item with the
 * shared click handlers and lifecycle owner to the holder, and the supplied diff callback drives
 * updates.
 */
package com.aldevex.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil

import com.aldevex.ui.binding.BindingViewHolder

/**
 * A RecyclerView.Adapter wrapper for paged data whose rows are bound through data binding.
 *
 * @see ItemListAdapter
 */
abstract class PagedItemAdapter<T: Any>(private val handler: ItemHandlers<T>,
                                        private val lifecycleOwner: LifecycleOwner?,
                                        diffCallback: DiffUtil.ItemCallback<T>):PagingDataAdapter<T, BindingViewHolder<T>>(diffCallback), ItemChangeNotifier {

    protected abstract fun getLayoutId(position: Int): Int

    override fun getItemViewType(position: Int): Int {
        return getLayoutId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<T> {
        return BindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), viewType, parent, false))
    }

    override fun onBindViewHolder(vh: BindingViewHolder<T>, pos: Int) {
        // getItem returns null for a position not yet loaded; the !! requires that the item is
        // present and throws otherwise.
        vh.bind(getItem(pos)!!, handler, lifecycleOwner)
    }
}
