package com.aldevex.util.ktx

import java.util.Collections

/**
 * Return a UnmodifiableList wrapper.
 */
inline fun <T> List<T>.toUnmodifiableList(): List<T> = Collections.unmodifiableList(this)
