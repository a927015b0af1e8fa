package dev.jaldalix.ktx

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A coroutine suspending function which dispatches [block] using [kotlinx.coroutines.Dispatchers.Default].
 *
 * @param block The block which is invoked inside a Dispatchers.Default context, the receiver of the block is [thisOnDefault].
 */
private class OnDefaultWithReceiverCoroutine<T, R>(
        private val thisOnDefault: T,
        private val block: T.() -> R) {
    /**
     * thisOnDefault is fixed at construction and becomes block's receiver; each invoke runs block
     * again on Default and returns its result.
     */
    suspend operator fun invoke(): R {
        return withContext(Dispatchers.Default) { thisOnDefault.block() }
    }
}
