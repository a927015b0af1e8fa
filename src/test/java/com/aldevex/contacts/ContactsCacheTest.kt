/*
 * Runs ContactsDownloader against the rule's server, with dana's token and agent id in the
 * preferences. The Room contacts table is read back through the dao's pagingSource as one 50-row
 * refresh. download runs each download on Dispatchers.IO while idling the main looper, so status
 * posted to the shared LoadingStatusLiveData lands before it is checked. Tests cover a first
 * download, a reset download, LIKE search, a row inserted directly, and a missing agent id.
 */
package com.aldevex.contacts

import android.os.Looper
import androidx.paging.PagingSource
import com.aldevex.BaseApplication
import com.aldevex.StandInRule
import com.aldevex.contacts.convert.sourceTypes
import com.aldevex.contacts.dao.Contact
import com.aldevex.contacts.models.SourceType
import com.aldevex.contacts.network.ContactsDownloader
import com.aldevex.fragment.AgentContact
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.LoadingStatusLiveData
import com.aldevex.util.loading.LoadingUIElement
import dev.jaldalix.ktx.mutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The contacts list's download (ContactsDownloader, joined as ContactsListViewModel joins it: the
 * app's Apollo client and database) from the stand-in into the Room cache, read back through the
 * dao's paging source as the list reads it.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsCacheTest {
    @get:Rule
    val standIn = StandInRule()

    private val database get() = BaseApplication.app.database
    /**
     * Shared by every downloader the tests build; after each download its "contacts_list" entry
     * holds Loading(false).
     */
    private val loading = LoadingStatusLiveData(LoadingUIElement.PROGRESS_BAR)

    @Before
    fun signIn() {
        BaseApplication.appPreferences.edit()
            .putString("api_token", "tok-dana-trial")
            .putString("agentId", "2041")
            .commit()
    }

    /** Runs one download off the main thread while the main looper delivers its status updates. */
    private fun download(downloader: ContactsDownloader, reset: Boolean = false) {
        // The job is launched rather than run with runBlocking, so the main thread stays free to
        // idle its looper while waiting. Status posted to the main thread would otherwise wait
        // until after the download.
        val job = GlobalScope.launch(Dispatchers.IO) {
            if (reset) downloader.resetAndDownloadContacts() else downloader.downloadContacts()
        }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun newDownloader() =
        ContactsDownloader(database, BaseApplication.app.apolloClient, mutableLiveData(true), loading)

    private fun cached(query: String): List<Contact> = runBlocking {
        // A Refresh with a null key starts at the first row. 50 is more than the 7 contacts, so
        // one page holds them all; the cast assumes the load returned a Page.
        val result = database.getContactDao().pagingSource(query)
            .load(PagingSource.LoadParams.Refresh(null, 50, false))
        (result as PagingSource.LoadResult.Page).data
    }

    @Test
    fun contactsPageIsCachedAndReadBack() {
        download(newDownloader())

        // The agent's visible contacts; the hidden one is not sent.
        val stored = cached("%%").associateBy { it.id }
        assertEquals(listOf("Baker", "Chen", "Collins", "Diaz", "Evans", "Foster", "Hughes"), stored.values.map { it.lastName }.sortedBy { it })
        assertEquals(Loading(false), loading.value!!["contacts_list"]!!.peekContent())
        val avery = stored.getValue("50001")
        assertEquals("Avery Collins", avery.displayName)
        // Each cached row is turned back into an AgentContact to derive its source types. Contacts
        // 50001, 50005 and 50004 each show a different single type.
        assertEquals(setOf(SourceType.HomeSpotter), avery.toAgentContact().sourceTypes())
        assertEquals(setOf(SourceType.Boost), stored.getValue("50005").toAgentContact().sourceTypes())
        assertEquals(setOf(SourceType.AddressBook), stored.getValue("50004").toAgentContact().sourceTypes())
    }

    @Test
    fun refreshReplacesRowsAndSearchMatchesPartOfTheName() {
        val downloader = newDownloader()
        download(downloader)
        // The same downloader runs a reset download; 7 rows after it, not 14, shows the rows were
        // replaced.
        download(downloader, reset = true)

        assertEquals(7, cached("%%").size)
        // The list screen wraps the typed text in % on both sides; LIKE ignores ASCII case.
        assertEquals(listOf("Riley Chen"), cached("%CHEN%").map { it.displayName })
        // "%an%" matches Jordan, Morgan and Evans; Riley Chen has no "an".
        assertEquals(listOf("Jordan Baker", "Morgan Diaz", "Taylor Evans"), cached("%an%").map { it.displayName }.sorted())
    }

    @Test
    fun aContactWithoutAFirstNameOrSourcesIsReadBackAsItCame() {
        // Inserted straight through the dao with no download. displayName is just "Lee" when
        // firstName is null, and an empty source list reads back empty.
        runBlocking { database.getContactDao().insert(Contact(AgentContact(id = "59001", firstName = null, lastName = "Lee", sources = emptyList()))) }

        val lee = cached("%%").single()
        assertEquals("Lee", lee.displayName)
        assertEquals(emptyList<AgentContact.Source>(), lee.sources)
    }

    @Test
    fun withoutAnAgentIdNothingIsStored() {
        // Without agentId the download stores no row but still ends with loading set to false.
        BaseApplication.appPreferences.edit().remove("agentId").commit()
        download(newDownloader())

        assertEquals(0, cached("%%").size)
        assertEquals(Loading(false), loading.value!!["contacts_list"]!!.peekContent())
    }
}
