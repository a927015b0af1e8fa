/*
 * Launches ContactsActivity and works through its navigation host. startList waits until the list
 * fragment is primary and its adapter holds the seven contacts from the rule's server. The tests
 * then use the fragments' bindings and view models to search, tap the Boost chip, open a detail,
 * edit, hide and create. Every step waits with the local waitFor, which runs the main looper in 10
 * ms slices and returns the first non-null answer. Menu actions are sent to onOptionsItemSelected
 * as RoboMenuItem objects instead of through a real toolbar.
 */
package com.aldevex.contacts

import android.os.Looper
import java.time.Duration
import androidx.navigation.fragment.NavHostFragment
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.contacts.ui.ContactDetailCreateFragment
import com.aldevex.contacts.ui.ContactDetailEditFragment
import com.aldevex.contacts.ui.ContactDetailFragment
import com.aldevex.contacts.ui.ContactsActivity
import com.aldevex.contacts.ui.ContactsListFragment
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/**
 * F1 as the app joins it: ContactsActivity shows the agent's contacts downloaded from the stand-in
 * (ContactsDownloader into Room), narrows them by search text and by source chip, and a tap opens
 * the contact's detail loaded over GraphQL.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsActivityTest {
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun signIn() {
        // Stored before any activity starts, so the download that ContactsActivity begins has a
        // token and an agent to load for.
        BaseApplication.appPreferences.edit()
            .putString("api_token", "tok-dana-trial")
            .putString("agentId", "2041")
            .commit()
    }

    /**
     * Up to 600 rounds, each with 10 ms of looper time and a 10 ms sleep; a null answer keeps it
     * waiting. The throw after fail only satisfies the return type.
     */
    private fun <T : Any> waitFor(what: () -> T?): T {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            what()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out")
        throw IllegalStateException()
    }

    private lateinit var host: NavHostFragment

    /**
     * takeIf gives null until the primary navigation fragment is of the requested class, so the
     * call waits through navigation; casting null returns null.
     */
    private fun <T : Any> screen(type: Class<T>): T = waitFor { type.cast(host.childFragmentManager.primaryNavigationFragment.takeIf { type.isInstance(it) }) }

    private fun startList(): ContactsListFragment {
        val activity = Robolectric.buildActivity(ContactsActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.contacts_nav_host) as NavHostFragment
        val list = screen(ContactsListFragment::class.java)
        // Seven rows means the downloaded contacts have reached the list.
        waitFor { list.binding.contactsRecycler.adapter?.itemCount?.takeIf { it == 7 } }
        return list
    }

    @Test
    fun listSearchFilterAndDetail() {
        val list = startList()
        val recycler = list.binding.contactsRecycler

        // "chen" leaves one row; clearing the query must bring back all seven.
        list.binding.searchView.setQuery("chen", false)
        waitFor { recycler.adapter?.itemCount?.takeIf { it == 1 } }
        list.binding.searchView.setQuery("", false)
        waitFor { recycler.adapter?.itemCount?.takeIf { it == 7 } }

        // The Boost chip keeps the contacts that came from a Boost lead.
        val chips = list.binding.chipGroup
        val boost = (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.first { it.text == "Boost" }
        boost.performClick()
        waitFor { recycler.adapter?.itemCount?.takeIf { it == 1 } }

        // Waits for the row's view holder, which exists only once the recycler has laid it out.
        waitFor { recycler.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        val detail = screen(ContactDetailFragment::class.java)
        val contact = waitFor { detail.viewModel.getContact().value }
        // "50005" is the one contact left by the Boost chip.
        assertEquals("50005", contact.id)
        assertEquals("${contact.firstName} ${contact.lastName}", detail.binding.titleView.text.toString())
    }

    @Test
    fun editHideAndCreate() {
        val list = startList()
        list.binding.searchView.setQuery("collins", false)
        waitFor { list.binding.contactsRecycler.adapter?.itemCount?.takeIf { it == 1 } }
        waitFor { list.binding.contactsRecycler.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        val detail = screen(ContactDetailFragment::class.java)
        waitFor { detail.viewModel.getContact().value }

        // Edit: the saved name comes back from the server; the notes are kept.
        detail.onOptionsItemSelected(RoboMenuItem(R.id.btn_edit))
        val edit = screen(ContactDetailEditFragment::class.java)
        // The edit fragment's name field holds the first name.
        edit.detailViewModel.getNameField().value = "Jordy"
        edit.onOptionsItemSelected(RoboMenuItem(R.id.btn_save))
        // Waits until the detail screen's contact carries the new name.
        val saved = waitFor { detail.viewModel.getContact().value?.takeIf { it.firstName == "Jordy" } }
        assertEquals("Relocating from out of state; wants the North End.", saved.notes)

        // Hide: the contact leaves the list.
        detail.onOptionsItemSelected(RoboMenuItem(R.id.btn_edit))
        // deleteContact returns LiveData that is observed forever so its result arrives and can be
        // awaited.
        val hidden = screen(ContactDetailEditFragment::class.java).detailViewModel.deleteContact()
        hidden.observeForever {}
        waitFor { hidden.value }
        // Pops the edit screen and then the detail screen to return to the list.
        list.requireActivity().onBackPressed()
        list.requireActivity().onBackPressed()
        val back = screen(ContactsListFragment::class.java)
        // Clears the "collins" query so the count covers every row: seven minus the hidden one is
        // six.
        back.binding.searchView.setQuery("", false)
        waitFor { back.binding.contactsRecycler.adapter?.itemCount?.takeIf { it == 6 } }

        // Create: a new contact gets its id from the server.
        back.binding.fab.performClick()
        val create = screen(ContactDetailCreateFragment::class.java)
        // The create screen's contact must exist before its fields are set.
        waitFor { create.detailViewModel.getContact().value }
        create.detailViewModel.getNameField().value = "Nova"
        create.detailViewModel.getLastNameField().value = "Quinn"
        create.onOptionsItemSelected(RoboMenuItem(R.id.btn_save))
        // The id stays null until the save response arrives.
        val created = waitFor { create.detailViewModel.getContact().value?.takeIf { it.id != null } }
        assertEquals("Nova Quinn", "${created.firstName} ${created.lastName}")
    }
}
