/*
 * Binds a fragment property to a view found by id in the fragment's current view, through
 * LifecycleOwnerBinder.
 */
package dev.jaldalix.ktx

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty

fun <T : View> Fragment.bind(@IdRes idRes: Int): ReadOnlyProperty<Fragment, T?> {
    return LifecycleOwnerBinder<T, Fragment>(this) { it.view?.findViewById<T>(idRes) }
}
