/*
 * Lazily looks up a view and caches it until an ON_DESTROY event clears the cache. For a Fragment
 * it observes each view lifecycle owner the fragment posts, so clearing follows each view's
 * destruction; other owners are observed directly.
 */
package dev.jaldalix.ktx

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class LifecycleOwnerBinder<T : View, S : LifecycleOwner>(
        private val lifecycleOwner: S,
        private val initializer: (S) -> T?
) : ReadOnlyProperty<S, T?>, LifecycleObserver {

    /**
     * A sentinel, not null, marks the empty cache, so a null lookup result is also kept until
     * ON_DESTROY.
     */
    private var cachedValue: Any? = Uninitialized.instance

    init {
        if (lifecycleOwner is Fragment) {
            // Observing with the fragment itself keeps this subscription for the fragment's whole
            // life.
            lifecycleOwner.viewLifecycleOwnerLiveData.observe(lifecycleOwner, Observer<LifecycleOwner> {
                it.lifecycle.addObserver(this)
            })
        } else {
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    override fun getValue(thisRef: S, property: KProperty<*>): T? {
        if (cachedValue == Uninitialized.instance) {
            cachedValue = initializer(lifecycleOwner)
        }

        @Suppress("UNCHECKED_CAST")
        return cachedValue as? T
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onViewDestroyed() {
        cachedValue = Uninitialized.instance
    }

    // Marker for a value that has not been looked up since creation or the last destruction
    private class Uninitialized {

        companion object {
            val instance = Uninitialized()
        }
    }
}
