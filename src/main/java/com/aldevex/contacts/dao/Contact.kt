package com.aldevex.contacts.dao

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.aldevex.fragment.AgentContact

@Entity
data class Contact (
    @PrimaryKey
    val id: String,
    val firstName: String?,
    val lastName: String?,
    val sources: List<AgentContact.Source?>?,
    val displayName: String = listOfNotNull(firstName, lastName).joinToString(" ")
) {
    /**
     * A null id becomes an empty string, so all such contacts share one primary key. displayName
     * joins the names that are there, so "Ann" and "Lee" give "Ann Lee", and null and "Lee" give
     * "Lee".
     */
    constructor(agentContact: AgentContact): this(
        agentContact.id ?: "",
        agentContact.firstName,
        agentContact.lastName,
        agentContact.sources
    )

    /**
     * displayName is not carried over. It is rebuilt from the names when a Contact is created
     * again.
     */
    fun toAgentContact(): AgentContact {
        return AgentContact(
            id = id,
            firstName = firstName,
            lastName = lastName,
            sources = sources
        )
    }
}
