/*
 * Describes an icon for an item: drawable, tint, size, mode and click handler. Visibility and
 * enabled are LiveData defaulting to true, so the icon shows and responds unless a caller supplies
 * other sources.
 */
package com.aldevex.ui.epoxy

import androidx.lifecycle.LiveData
import com.aldevex.ui.adapters.ItemHandlers
import dev.jaldalix.ktx.liveDataOf

data class IconItem(
    val drawableRes: Int? = null,
    val checkable: Boolean? = null,
    val contentDescription: String? = null,
    val tintRes: Int? = null,
    val handler: ItemHandlers<IconItem>? = null,
    val mode: Int? = null,
    val width: Int? = null,
    val height: Int? = null,
    val visibility: LiveData<Boolean> = liveDataOf(true),
    val enabled: LiveData<Boolean> = liveDataOf(true)
)
