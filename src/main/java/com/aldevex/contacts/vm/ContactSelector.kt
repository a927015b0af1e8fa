package com.aldevex.contacts.vm

import com.aldevex.fragment.AgentContactDetail

/**
 * Prefers the detailed contact, falling back to the summary when no detailed one has arrived.
 */
object ContactSelector : Function2<AgentContactDetail?, AgentContactDetail?, AgentContactDetail?> {
    override fun invoke(
        summary: AgentContactDetail?,
        detailed: AgentContactDetail?
    ): AgentContactDetail? {
        // The detailed contact only replaces an existing summary; without a summary the result stays null.
        return if (detailed != null && summary != null) detailed else summary
    }
}
