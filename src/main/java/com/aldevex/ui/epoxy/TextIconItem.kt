/*
 * Describes a list row with text, optional description, icons and click handler, and derives
 * display state from them: clickable, description visibility and a row height chosen by density.
 */
package com.aldevex.ui.epoxy

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.aldevex.DimenRes
import com.aldevex.StyleRes
import com.aldevex.ui.adapters.ItemHandlers
import dev.jaldalix.ktx.liveDataOf

data class TextIconItem(
    val text: LiveData<String>,
    val textAppearance: Int = StyleRes.TextAppearance_Text,
    val description: LiveData<String>? = null,
    val descriptionTextAppearance: Int = StyleRes.TextAppearance_Text_Secondary_Small,
    val density: Density = Density.NORMAL,
    val dividerVisibility: LiveData<Int> = liveDataOf(View.GONE),
    val iconStart: LiveData<IconItem>? = null,
    val iconEnd: LiveData<IconItem>? = null,
    val enabled: LiveData<Boolean> = liveDataOf(true),
    val handler: ItemHandlers<TextIconItem>? = null
) {
    val clickable: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // Starting value ignores enabled; once enabled emits, ClickableObserver replaces it, so
        // enabled false gives false even with a handler.
        value = handler?.onItemClick != null
        addSource(enabled, ClickableObserver(this, item = this@TextIconItem))
    }
    val descriptionVisibility = if (description != null) {
        description.map {
            // A description of only spaces hides the view too.
            if (it.isBlank()) View.GONE else View.VISIBLE
        }
    } else {
        // Without a description source, the description view stays hidden.
        MutableLiveData(View.GONE)
    }
    val itemHeight = when (density) {
        Density.NORMAL -> DimenRes.list_item_height
        Density.DENSE -> DimenRes.list_item_height_dense
        Density.EXTRA_DENSE -> DimenRes.list_item_height_extra_dense
        Density.WRAP_CONTENT -> DimenRes.wrap_content
    }
}
