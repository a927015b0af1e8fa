package dev.jaldalix.ktx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A coroutine suspending function which dispatches [block] using [kotlinx.coroutines.Dispatchers.Main].
 *
 * @param block The block which is invoked in a Dispatchers.Main context.
 */
private class OnMainCoroutine<R>(private val block: CoroutineScope.() -> R) {
    /**
     * Requires a Main dispatcher to be available; block runs on the main thread while the caller
     * stays suspended.
     */
    suspend operator fun invoke(): R {
        return withContext(Dispatchers.Main) { block() }
    }
}
