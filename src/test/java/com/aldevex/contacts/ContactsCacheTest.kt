package com.aldevex.contacts

import androidx.paging.PagingSource
import androidx.room.withTransaction
import com.aldevex.BaseApplication
import com.aldevex.ContactsForAgentIdQuery
import com.aldevex.StandInRule
import com.aldevex.contacts.convert.sourceTypes
import com.aldevex.contacts.dao.Contact
import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContact
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A contacts page as the app fetches it (BaseApplication's Apollo client, ContactsForAgentIdQuery)
 * from the stand-in, stored the way the downloader stores a page (Contact rows through ContactDao
 * in one Room transaction) and read back through the dao's paging source.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsCacheTest {
    @get:Rule
    val standIn = StandInRule()

    private val database get() = BaseApplication.app.database

    @Before
    fun signIn() {
        BaseApplication.appPreferences.edit()
            .putString("api_token", "tok-dana-trial")
            .putString("agentId", "2041")
            .commit()
    }

    private fun downloadFirstPage(): List<AgentContact> = runBlocking {
        val agentId = BaseApplication.appPreferences.getString("agentId", null)!!
        val response = BaseApplication.app.apolloClient.query(ContactsForAgentIdQuery(agentId, Input.absent())).toDeferred().await()
        assertFalse(response.errors.toString(), response.hasErrors())
        val contacts = response.data!!.agent!!.contacts
        assertFalse(contacts.pageInfo.hasNextPage)
        val page = contacts.list!!.mapNotNull { it?.fragments?.agentContact }
        database.withTransaction {
            database.getContactDao().insertAll(page.map { Contact(it) })
        }
        page
    }

    private fun cached(query: String): List<Contact> = runBlocking {
        val result = database.getContactDao().pagingSource(query)
            .load(PagingSource.LoadParams.Refresh(null, 50, false))
        (result as PagingSource.LoadResult.Page).data
    }

    @Test
    fun contactsPageIsCachedAndReadBack() {
        val page = downloadFirstPage()

        // The agent's visible contacts, ordered by last name; the hidden one is not sent.
        assertEquals(listOf("Baker", "Chen", "Collins", "Diaz", "Evans", "Foster", "Hughes"), page.map { it.lastName })

        val stored = cached("%%").associateBy { it.id }
        assertEquals(page.map { it.id }.toSet(), stored.keys)
        val avery = stored.getValue("50001")
        assertEquals("Avery Collins", avery.displayName)
        assertEquals(setOf(SourceType.HomeSpotter), avery.toAgentContact().sourceTypes())
        assertEquals(setOf(SourceType.Boost), stored.getValue("50005").toAgentContact().sourceTypes())
        assertEquals(setOf(SourceType.AddressBook), stored.getValue("50004").toAgentContact().sourceTypes())
    }

    @Test
    fun downloadingAgainReplacesRowsAndSearchMatchesPartOfTheName() {
        downloadFirstPage()
        downloadFirstPage()

        assertEquals(7, cached("%%").size)
        // The list screen wraps the typed text in % on both sides; LIKE ignores ASCII case.
        assertEquals(listOf("Riley Chen"), cached("%CHEN%").map { it.displayName })
        assertEquals(listOf("Jordan Baker", "Morgan Diaz", "Taylor Evans"), cached("%an%").map { it.displayName }.sorted())
    }
}
