/*
 * Serves a fixed list of ImagePageItem objects to ItemListAdapter, where every position uses the
 * same image-page layout and the item count is the list size.
 */
package com.aldevex.ui

import com.aldevex.LayoutResources
import com.aldevex.ui.adapters.ItemListAdapter

class ImagePageAdapter(private val items: List<ImagePageItem>) : ItemListAdapter<ImagePageItem>() {
    override fun getItems(): Collection<ImagePageItem> = items

    override fun getLayoutId(position: Int): Int {
        return LayoutResources.component_image_page
    }

    override fun getItemAt(position: Int): ImagePageItem {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
