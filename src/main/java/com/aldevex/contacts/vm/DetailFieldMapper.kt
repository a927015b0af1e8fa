package com.aldevex.contacts.vm

import com.aldevex.fragment.AgentContactDetail

class DetailFieldMapper : f.b.a.c.a<AgentContactDetail?, String?> {
    override fun apply(input: AgentContactDetail?): String? {
        // A null contact maps to a null photo URL.
        return input?.photoUrl
    }
}
