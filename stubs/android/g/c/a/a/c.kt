// Stand-in for an unidentified library's string helper, under the name the app's code uses: the
// text in lower case, as the saved-search names show option labels inside a phrase.
package g.c.a.a

import java.util.Locale

fun String.c(): String = lowercase(Locale.getDefault())
