/*
 * Converts the contact detail into the local Contact entity and inserts it through the contact
 * DAO, and it must be called from a coroutine.
 */
package com.aldevex.contacts.vm

import com.aldevex.contacts.convert.toAgentContact
import com.aldevex.contacts.dao.Contact
import com.aldevex.db.local.AppDatabase
import com.aldevex.fragment.AgentContactDetail

internal suspend fun saveToLocalDB(database: AppDatabase, contact: AgentContactDetail) {
    val dao = database.getContactDao()
    val newContact = Contact(contact.toAgentContact())
    dao.insert(newContact)
}
