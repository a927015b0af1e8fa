package com.aldevex.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.aldevex.ui.binding.BindingViewHolder

/**
 * A very basic [RecyclerView.Adapter] for a [RecyclerView] whose rows are bound through data binding.
 *
 * @see PagedItemAdapter
 */
abstract class ItemListAdapter<T: Any>: RecyclerView.Adapter<BindingViewHolder<T>>(), ItemChangeNotifier {
    /**
     * Get a List of the items used to build out the RecyclerView.
     */
    abstract fun getItems():Collection<T>

    /**
     * Get the item at the specified position.
     *
     * @see [getItems]
     */
    abstract fun getItemAt(position: Int):T

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate viewType directly.
     */
    protected abstract fun getLayoutId(position:Int):Int

    override fun getItemViewType(position: Int): Int {
        return getLayoutId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<T> {
        // attachToParent is false because RecyclerView adds the row itself.
        return BindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), viewType, parent, false))
    }

    override fun onBindViewHolder(holder: BindingViewHolder<T>, position: Int) {
        // Binds only the item, with no click handlers or lifecycle owner, unlike PagedItemAdapter.
        holder.bind(getItemAt(position))
    }
}
