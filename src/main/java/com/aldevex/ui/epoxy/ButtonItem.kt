/*
 * Describes a button row with live text and a live enabled flag that starts as true, plus its text
 * style, caps, optional margins and height resource.
 */
package com.aldevex.ui.epoxy

import androidx.annotation.DimenRes
import androidx.annotation.StyleRes
import androidx.lifecycle.LiveData
import com.aldevex.R
import dev.jaldalix.ktx.liveDataOf

data class ButtonItem(val text: LiveData<String>, @StyleRes val textAppearance: Int = R.style.TextAppearance_Text_Button, val textAllCaps: Boolean = true, val marginTop: Int? = null, val marginBottom: Int? = null, @DimenRes val heightRes: Int = R.dimen.button_height, val enabled: LiveData<Boolean> = liveDataOf(true))
