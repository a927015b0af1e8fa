/*
 * Holds a header's live text and live visibility, which starts as VISIBLE.
 */
package com.aldevex.ui.epoxy

import android.view.View.VISIBLE
import androidx.lifecycle.LiveData
import dev.jaldalix.ktx.liveDataOf

data class HeaderItem(
    val text: LiveData<String>,
    val visibility: LiveData<Int> = liveDataOf(VISIBLE)
)
