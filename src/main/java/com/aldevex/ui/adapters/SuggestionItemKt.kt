/*
 * Extension helpers decide how a suggestion row shows its status and whether it can join a
 * multi-selection. The status color is looked up by status in a theme list from app config, and an
 * icon is tinted with it only when both are present.
 */
package com.aldevex.ui.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils

import com.aldevex.R
import com.aldevex.apis.MraSearchItem
import com.aldevex.config.AppConfig
import com.aldevex.search.HomeOptions
import com.aldevex.search.ThemeItem
import com.aldevex.util.DrawableUtil

fun MraSearchItem.getStatusIcon(context: Context): Drawable? {
    val statusColor = getStatusColor(this)
    return when {
        !TextUtils.isEmpty(status) && statusColor != 0-> DrawableUtil.tintedDrawable(context,
                                                                                     R.drawable.bg_suggestion_row_status,
                                                                                     statusColor)
        else -> null
    }
}

fun MraSearchItem.isLongPressSelectable(): Boolean {
    return isDefault && this.type != HomeOptions.SearchItem.CURRENT_LOCATION
}

private fun getStatusColor(item: MraSearchItem):Int{
    return when {
        // Items whose display string contains "MLS #s" get 0, which means no icon. A null display
        // string still goes through the theme lookup.
        item.displayString?.contains("MLS #s") != true -> {
            val themeList = AppConfig.getInstance().getThemeList("mraPropertyThemeList")
            themeList?.colorFor(item.status, ThemeItem.ColorType.BACKGROUND) ?: 0
        }
        else -> 0
    }
}
