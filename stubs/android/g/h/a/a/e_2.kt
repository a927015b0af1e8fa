// Stand-in for an unidentified library's SharedPreferences-to-LiveData helper: a string preference.
package g.h.a.a

import android.content.SharedPreferences

class e_2(private val prefs: SharedPreferences, private val key: String, default: String?) :
    c<String?>(prefs, key, default, { k, d -> getString(k, d) }) {

    /**
     * Setting the value stores it in the preference (null removes the preference).
     */
    public override fun setValue(value: String?) {
        prefs.edit().putString(key, value).apply()
        super.setValue(value)
    }
}
