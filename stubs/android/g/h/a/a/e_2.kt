// Stand-in for an unidentified library's SharedPreferences-to-LiveData helper: a string preference.
package g.h.a.a

import android.content.SharedPreferences

class e_2(prefs: SharedPreferences, key: String, default: String?) :
    c<String?>(prefs, key, default, { p, k, d -> p.getString(k, d) })
