/*
 * Lenient conversion that never throws: unknown types, null and bad text all become 0.0.
 */
package com.aldevex.util

object NumberConverter {

    /**
     * A number as a Double; a numeric string is parsed. Anything else, or unparseable text, gives 0.
     */
    @JvmStatic
    fun toDouble(value: Any?): Double = when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }
}
