package dev.jaldalix.ktx

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A coroutine suspending function which dispatches [block] using [kotlinx.coroutines.Dispatchers.Main].
 *
 * @param block The block which is invoked inside a Dispatchers.Main context, the receiver of the block is [thisOnMain].
 */
private class OnMainWithReceiverCoroutine<T, R>(private val thisOnMain: T, private val block: T.() -> R) {
    /**
     * thisOnMain is fixed at construction and becomes block's receiver; each invoke runs block
     * again on Main.
     */
    suspend operator fun invoke(): R {
        return withContext(Dispatchers.Main) { thisOnMain.block() }
    }
}
