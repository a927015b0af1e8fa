package com.aldevex.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

/**
 * Pads contentView's bottom by the height hidden below the visible window frame, so content stays
 * above the soft keyboard.
 */
class SoftKeyboardPadding(act: Activity, private val contentView: View) {

    companion object {

        @JvmStatic
        fun hideKeyboard(view: View?) {
            if (view == null) {
                return
            }
            val context = view.context ?: return
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        @JvmStatic
        fun toggleKeyboard(view: View?) {
            if (view == null) {
                return
            }
            val context = view.context ?: return
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    private val decorView: View = act.window.decorView // the root view

    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Get the visible window frame
            val r = Rect()
            decorView.getWindowVisibleDisplayFrame(r)
            val contentViewHeight = decorView.context.resources.displayMetrics.heightPixels

            // Calculate the amount of hidden vertical space
            val invisibleContentHeight = contentViewHeight - r.bottom

            // setPadding sets all four sides, so any left, top or right padding on contentView is
            // lost.
            if (invisibleContentHeight != 0) {
                // The invisible content height is non-zero and keyboard is visible
                // update the content view appropriately
                if (contentView.paddingBottom != invisibleContentHeight) {
                    contentView.setPadding(0, 0, 0, invisibleContentHeight)
                }
            } else if (contentView.paddingBottom != 0) {
                // The invisible content height is zero and the bottom padding hasn't been reset
                // Reset the bottom padding to 0
                contentView.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Registered on construction, so addLayoutListener is only needed after removeLayoutListener.
     */
    init {
        // Start listening for layout changes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }
    /**
     * Call this when the view goes away; the decor view's observer keeps the listener until then.
     */
    fun removeLayoutListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    fun addLayoutListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

}
