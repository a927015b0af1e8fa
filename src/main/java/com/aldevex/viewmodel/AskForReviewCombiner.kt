/*
 * Yields an event that is true only if sentiment is true and an unhandled positive-action
 * timestamp is under 1000 ms old.
 */
package com.aldevex.viewmodel

import dev.jaldalix.ktx.event.Event

internal object AskForReviewCombiner : Function2<Boolean?, Event<Long>?, Event<Boolean>> {
    override fun invoke(
        sentiment: Boolean?,
        positiveAction: Event<Long>?
    ): Event<Boolean> {
        return Event(
            sentiment == true
                    && positiveAction?.getContentIfNotHandled()
                ?.let { System.currentTimeMillis() - it < 1000 } ?: false
            )
        }
}
