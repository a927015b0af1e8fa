/*
 * Pairs a text value with a count string, both observable as LiveData.
 */
package com.aldevex.ui.epoxy

import androidx.lifecycle.LiveData

data class TextCountItem(
    val text: LiveData<String>,
    val count: LiveData<String>
)
