/*
 * Gives an Activity its content view and checks whether the keyboard is open through that view.
 */
package com.aldevex.util.ktx

import android.app.Activity
import android.view.View

fun Activity.getRootView(): View {
    return findViewById<View>(android.R.id.content)
}

fun Activity.isKeyboardOpen(): Boolean {
    return getRootView().isKeyboardOpen()
}
