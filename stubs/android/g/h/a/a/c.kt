// Stand-in for an unidentified library's SharedPreferences-to-LiveData helper, under the names the
// app's code uses: a LiveData holding one preference, kept current while it is observed.
package g.h.a.a

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

open class c<T>(
    private val prefs: SharedPreferences,
    private val key: String,
    private val default: T,
    private val read: SharedPreferences.(String, T) -> T
) : LiveData<T>(prefs.read(key, default)) {

    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
        if (changed == key) value = prefs.read(key, default)
    }

    override fun onActive() {
        value = prefs.read(key, default)
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
