/*
 * Passes each row tap, with its view and adapter position, straight to the one Listener given at
 * construction; nothing is stored between calls.
 */
package com.aldevex.chat.adapters

import android.view.View

/**
 * Hands taps on a message row (or on the listing it carries) from the rows to the screen.
 */
class ChatAdapterCallbacks(private val listener: Listener) {

    interface Listener {
        fun onMessageClick(v: View, position: Int)
        fun onDataChanged()
    }

    fun onClick(v: View, position: Int) = listener.onMessageClick(v, position)
}
