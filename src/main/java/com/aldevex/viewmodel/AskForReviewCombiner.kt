package com.aldevex.viewmodel

import dev.jaldalix.ktx.i.a

/**
 * The result is true only when sentiment is true and the positive action was stamped less than
 * 1000 ms ago.
 */
internal object AskForReviewCombiner : Function2<Boolean?, a<Long>?, a<Boolean>> {
    override fun invoke(
        sentiment: Boolean?,
        positiveAction: a<Long>?
    ): a<Boolean> {
        // A null sentiment or a null positive action yields false.
        return a(
            sentiment == true
                    && positiveAction?.a()
                ?.let { System.currentTimeMillis() - it < 1000 } ?: false
            )
        }
}
