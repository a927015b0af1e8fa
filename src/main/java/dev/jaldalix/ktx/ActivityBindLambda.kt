/*
 * Looks up a view by the stored id in whichever activity is passed to each call.
 */
package dev.jaldalix.ktx

import android.view.View
import androidx.annotation.IdRes
import androidx.core.app.ComponentActivity

private class ActivityBindLambda(@IdRes private val idRes: Int) : (ComponentActivity) -> View {
    override operator fun invoke(it: ComponentActivity): View {
        return it.findViewById(idRes)
    }
}
