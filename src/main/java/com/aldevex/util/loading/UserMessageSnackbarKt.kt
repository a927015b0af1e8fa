/*
 * Builds a Snackbar for a UserMessage on the given view, or returns null when the resolved text is
 * blank. If an icon is set, it is drawn at the start of the Snackbar's text view, with padding and
 * vertical centring.
 */
package com.aldevex.util.loading

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar
import com.aldevex.DimenRes

fun UserMessage.makeSnackbar(view: View): Snackbar? {
    return resolveMessage(view.context).takeIf { it.isNotBlank() }?.let { text ->
        Snackbar.make(view, text, duration).also { snackbar ->
            icon?.let { resId ->
                snackbar.view.findViewById<TextView?>(R.id.snackbar_text)?.also { tv ->
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)
                }?.also { tv ->
                    tv.compoundDrawablePadding = view.resources.getDimensionPixelOffset(DimenRes.snackbar_icon_padding)
                }?.also { tv ->
                    tv.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
            }
            // The action is added only when both a label and a key exist. Tapping it sends a local
            // broadcast whose Intent action is actionKey.
            if (actionResId != null && actionKey != null) {
                snackbar.setAction(actionResId) {
                    LocalBroadcastManager.getInstance(view.context).sendBroadcast(
                        Intent(actionKey)
                    )
                }
            }
        }
    }
}
