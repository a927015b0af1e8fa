/*
 * Extracts the contact's photo URL, or null when there is no contact.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.fragment.AgentContactDetail

class DetailFieldMapper : Function<AgentContactDetail?, String?> {
    override fun apply(input: AgentContactDetail?): String? {
        return input?.photoUrl
    }
}
