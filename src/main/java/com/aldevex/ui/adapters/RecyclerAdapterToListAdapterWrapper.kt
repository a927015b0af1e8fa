package com.aldevex.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

/**
 * A simple wrapper used to wrap [ItemListAdapter]s in a [BaseAdapter] for use with native
 * [android.widget.ListView] or AutoCompleteTextView views.
 */
class RecyclerAdapterToListAdapterWrapper<T: Any>(val adapter: ItemListAdapter<T>,
                                                  filter:Filter? = null) : BaseAdapter(),
                                                                           Filterable {

    override fun getCount(): Int {
        return adapter.itemCount
    }

    override fun getItem(position: Int): T {
        return adapter.getItemAt(position)
    }

    override fun getItemId(position: Int): Long {
        return adapter.getItemId(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh holder is created and bound on every call and convertView is ignored, so row
        // views are never reused.
        val vh =  adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
        adapter.bindViewHolder(vh, position)
        return vh.itemView
    }

    // Falls back to a filter that always yields all of the adapter's items
    private val itemFilter: Filter = filter ?: object:Filter() {
        // The fallback ignores the typed sequence and returns the whole collection, so results
        // never narrow.
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            val f = FilterResults()
            f.values = adapter.getItems()
            return f
        }

        // Nothing is published, so filtering through the fallback leaves the list unchanged.
        override fun publishResults(sequence: CharSequence?, result: FilterResults?) {
            //no-op
        }
    }

    override fun getFilter(): Filter {
        return itemFilter
    }

    /**
     * Runs after itemFilter is assigned, since Kotlin executes property initializers and init
     * blocks in declaration order.
     */
    init {
        notifyDataSetChanged()
    }
}
