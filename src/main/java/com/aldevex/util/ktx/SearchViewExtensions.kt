/*
 * Finds the AppCompat SearchView's inner views by their appcompat ids and restyles them: margins
 * and padding, icon and hint tint, the close icon and voice search setup. Each lookup returns null
 * when no view has that id, and callers use ?. so a missing view is skipped rather than failing.
 */
package com.aldevex.util.ktx

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.aldevex.DimenRes
import com.segment.analytics.internal.Utils

/**
 * Adjust the margins and padding of the mag icon, voice button and the EditText container.
 * This method depends on undocumented ids and thus is subject to breaking changes.
 */
@SuppressWarnings("ComplexMethod")
fun SearchView.adjustMarginsAndPadding() {
    // The cast to LinearLayout.LayoutParams requires the icon's parent to be a LinearLayout; any
    // other params type throws.
    getMagIcon()?.run {
        (layoutParams as LinearLayout.LayoutParams).apply {
            marginStart = 0
            // The labeled receiver reaches the SearchView's resources, because this inside apply
            // is the layout params.
            width = this@adjustMarginsAndPadding.resources.getDimensionPixelOffset(DimenRes.default_button_width)
            // Assigning the edited params back to the view makes it apply the new width and
            // margin.
            layoutParams = this
        }
    }
    getVoiceButton()?.run {
        // The left padding is set to 0 and the right padding to small_padding, while top and
        // bottom keep their current values.
        setPadding(0, paddingTop, resources.getDimensionPixelOffset(DimenRes.small_padding), paddingBottom)
    }

    getFrame()?.run {
        (layoutParams as LinearLayout.LayoutParams).apply {
            // Both horizontal margins of the edit frame are zeroed so the text area spans the
            // space between the icons.
            marginEnd = 0
            marginStart = 0
            layoutParams = this
        }
    }
}

fun SearchView.applyTint(@androidx.annotation.ColorRes color: Int) {
    // The color resource is resolved once to a color int, and that same value tints all three
    // icons and the hint text.
    val iconTint = ContextCompat.getColor(context, color)
    getMagIcon()?.run {
        // A view with no drawable is skipped.
        drawable?.setTint(iconTint)
    }
    getVoiceButton()?.run {
        drawable?.setTint(iconTint)
    }
    getCloseButton()?.run {
        drawable?.setTint(iconTint)
    }
    getText()?.run {
        setHintTextColor(iconTint)
    }
}

fun SearchView.getCloseButton(): ImageView? =
    findViewById(androidx.appcompat.R.id.search_close_btn)

fun SearchView.getMagIcon(): ImageView? =
    findViewById(androidx.appcompat.R.id.search_mag_icon)

fun SearchView.getFrame(): LinearLayout? =
    findViewById(androidx.appcompat.R.id.search_edit_frame)

fun SearchView.getText(): AppCompatAutoCompleteTextView? =
    findViewById(androidx.appcompat.R.id.search_src_text)

fun SearchView.getVoiceButton(): ImageView? =
    findViewById(androidx.appcompat.R.id.search_voice_btn)

/**
 * Reset the close button icon.
 */
fun SearchView.setCloseIcon(@androidx.annotation.DrawableRes iconRes: Int) {
    // Does nothing when the close button is not found.
    getCloseButton()?.setImageResource(iconRes)
}

fun SearchView.setVoiceInput(activity: Activity?) {
    // If the service is missing or of the wrong type, searchManager is null, searchableInfo stays
    // null and nothing is set.
    val searchManager = Utils.getSystemService<SearchManager>(context, Context.SEARCH_SERVICE) as? SearchManager
    val searchableInfo = searchManager?.getSearchableInfo(activity?.componentName)
    // setSearchableInfo is called only with non-null info; otherwise the SearchView is left
    // unchanged.
    searchableInfo?.let {
        setSearchableInfo(searchableInfo)
    }
}
