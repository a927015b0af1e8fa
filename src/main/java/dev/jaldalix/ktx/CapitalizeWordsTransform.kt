/*
 * Function object that passes each string through capitalizeWords and returns the result.
 */
package dev.jaldalix.ktx

private object CapitalizeWordsTransform : (String) -> String {
    override operator fun invoke(it: String): String {
        return it.capitalizeWords()
    }
}
