package dev.jaldalix.ktx

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A coroutine suspending function which dispatches [block] using [kotlinx.coroutines.Dispatchers.IO].
 *
 * @param block The block which is invoked inside a Dispatchers.IO context, the receiver of the block is [thisOnIO].
 */
private class OnIOWithReceiverCoroutine<T, R>(private val thisOnIO: T, private val block: T.() -> R) {
    /**
     * thisOnIO is fixed at construction and becomes block's receiver; each invoke runs block again
     * on IO.
     */
    suspend operator fun invoke(): R {
        return withContext(Dispatchers.IO) { thisOnIO.block() }
    }
}
