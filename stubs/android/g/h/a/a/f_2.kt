// Stand-in for an unidentified library's SharedPreferences-to-LiveData helper: its factory of
// preference LiveData by value type (a Boolean, b Int, c Long, d String).
package g.h.a.a

import android.content.SharedPreferences

object f_2 {
    fun a(prefs: SharedPreferences, key: String, default: Boolean): c<Boolean> = c(prefs, key, default) { p, k, d -> p.getBoolean(k, d) }

    fun b(prefs: SharedPreferences, key: String, default: Int): c<Int> = c(prefs, key, default) { p, k, d -> p.getInt(k, d) }

    fun c(prefs: SharedPreferences, key: String, default: Long): c<Long> = c(prefs, key, default) { p, k, d -> p.getLong(k, d) }

    @Suppress("UNCHECKED_CAST")
    fun <T : String?> d(prefs: SharedPreferences, key: String, default: T): c<T> = c(prefs, key, default) { p, k, d -> p.getString(k, d) as T }
}

/** The same string preference LiveData, called on the preferences. */
fun SharedPreferences.d(key: String, default: String): c<String> = f_2.d(this, key, default)
