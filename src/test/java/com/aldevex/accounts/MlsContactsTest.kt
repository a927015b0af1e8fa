/*
 * Drives the main screen's contact menu by posting menu options on NotificationEventBus, then
 * waits for the fragment each option brings up. Every step goes through shown, which pumps the
 * main looper until the tagged fragment has a showing dialog or an inflated view. The find and
 * type helpers then read or fill widgets wherever that fragment keeps them. The contacts test
 * checks that a refused MLS password brings the form back with an error, then reads the list, one
 * contact's detail sections and the add-contact phone rule. The carts test fills the second login
 * form, then opens one entry as an activity intent and another as a property search.
 */
package com.aldevex.accounts

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.AutoEmailsActivity
import com.aldevex.apis.MraKeyValue
import com.aldevex.events.NotificationEventBus
import com.aldevex.fragments.ContactDetailsFragment
import com.aldevex.fragments.ContactEditFragment
import com.aldevex.fragments.MlsCartsFragment
import com.aldevex.fragments.MlsLoginDialogFragment
import com.aldevex.fragments.MlsLoginDialogFragment2
import com.aldevex.fragments.MyContactsFragment
import com.aldevex.security.SecurityManager
import com.aldevex.shell.startMainScreen
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.shell.waitFor
import com.aldevex.views.ContactMenuOption
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The agent's MLS contacts and carts from the main screen's contact menu, over the stand-in's
 * MLS; the MLS login form shows where an MLS call asks for credentials.
 */
@RunWith(RobolectricTestRunner::class)
class MlsContactsTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Assigned in logInAsAgent before each test, so every helper reads the activity that test
     * started.
     */
    private lateinit var screen: FragmentActivity

    @Before
    fun logInAsAgent() {
        // The agent login runs before startMainScreen, so the screen starts with the agent already
        // signed in.
        SecurityManager.instance!!.login("dana", "dana-pass")
        screen = startMainScreen()
    }

    private fun <T : Fragment> shown(tag: String): T {
        // A DialogFragment counts as shown once its dialog is showing, and any other fragment once
        // its view exists. A missing tag gives null, which the == true turns into false, so
        // polling continues.
        waitFor { screen.supportFragmentManager.findFragmentByTag(tag)?.let { (it as? DialogFragment)?.dialog?.isShowing == true || it.view != null } == true }
        // The cast is unchecked because of erasure, so a wrong T fails only where the caller uses
        // the result.
        @Suppress("UNCHECKED_CAST")
        return screen.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * A dialog fragment keeps its widgets in the dialog window rather than in requireView, so the
     * dialog is searched first. For a plain fragment the elvis falls through to its view.
     */
    private fun Fragment.find(id: Int): View =
        (this as? DialogFragment)?.dialog?.findViewById<View>(id) ?: requireView().findViewById(id)

    private fun Fragment.type(id: Int, text: String) {
        (find(id) as TextView).text = text
    }

    /**
     * Builds a fresh row view for each adapter position and reads its android.R.id.text1, so rows
     * that are not on screen are read too. A row without that TextView throws.
     */
    private fun ListView.names() = (0 until adapter.count).map { adapter.getView(it, null, this).findViewById<TextView>(android.R.id.text1).text.toString() }

    /**
     * Assumes every child is a TextView and throws on the cast otherwise. It is used on the detail
     * screen's dynamic containers.
     */
    private fun ViewGroup.texts() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    /**
     * Waits for this form instance to leave the fragment manager. After a refused password the
     * caller looks the tag up again and finds the retry form.
     */
    private fun logInToMls(password: String) {
        val form = shown<MlsLoginDialogFragment>(MlsLoginDialogFragment.TAG)
        form.type(R.id.mls_id_field, "dwhitfield")
        form.type(R.id.password_field, password)
        form.find(R.id.login_button).performClick()
        waitFor { !form.isAdded }
    }

    @Test
    fun contactsNeedTheMlsLoginThenShowDetailsAndTakeANewContact() {
        // Posting the menu option stands in for tapping it. The MLS login form appears before the
        // contacts list.
        NotificationEventBus.post(ContactMenuOption.MyContacts)
        logInToMls("matrix-pass-4")
        // The first password is refused, so a form comes back under the same tag with the
        // rejection text.
        val retry = shown<MlsLoginDialogFragment>(MlsLoginDialogFragment.TAG)
        assertEquals("Matrix rejected the username or password", (retry.find(R.id.error_text) as TextView).text.toString())
        logInToMls("matrix-pass-41")

        val contacts = shown<MyContactsFragment>(MyContactsFragment.TAG)
        val list = contacts.find(android.R.id.list) as ListView
        // The list fills asynchronously, so the count is awaited before the names are read.
        waitFor { list.adapter.count == 2 }
        assertEquals(listOf("Jamie Ingram", "Drew Kim"), list.names())

        // performItemClick needs a row view, and a freshly built one for position 0 is enough to
        // open that contact.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val details = shown<ContactDetailsFragment>(ContactDetailsFragment.TAG)
        // Each section is a container of TextViews, one per entry, with the entry's count in
        // parentheses.
        assertEquals(listOf("Favorites (3)"), (details.find(R.id.dynamic_carts_container) as ViewGroup).texts())
        assertEquals(listOf("Boise under 450k (3)"), (details.find(R.id.dynamic_saved_searches_container) as ViewGroup).texts())
        assertEquals(listOf("New 3-bed homes (6)"), (details.find(R.id.dynamic_auto_emails_container) as ViewGroup).texts())

        // Popping back returns to the contacts fragment, whose list reference is reused below.
        screen.supportFragmentManager.popBackStackImmediate()
        contacts.find(R.id.btn_add_contact).performClick()
        val edit = shown<ContactEditFragment>(ContactEditFragment.TAG)
        edit.type(R.id.first_name_field, "Riley")
        edit.type(R.id.last_name_field, "Chen")
        // Saving with names but no phone number shows an alert, and the list stays at two.
        edit.find(R.id.btn_save_contact).performClick()
        assertEquals("At least one phone number is required to add a new contact.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        // With a cell number the save goes through and the list grows from two rows to three.
        edit.type(R.id.phone_cell_field, "(208) 555-0190")
        edit.find(R.id.btn_save_contact).performClick()
        waitFor { list.adapter.count == 3 }
        // single fails if the new name appears twice or not at all.
        assertEquals("Riley Chen", list.names().single { it.startsWith("Riley") })
    }

    @Test
    fun cartsAskForTheStoredMlsLoginAndOpenACartAsASearch() {
        NotificationEventBus.post(ContactMenuOption.MlsCarts)
        // The carts ask for the MLS credentials the app keeps (MlsAuthenticationUtil).
        val vault = shown<MlsLoginDialogFragment2>(MlsLoginDialogFragment2.TAG)
        vault.type(R.id.password, "matrix-pass-41")
        vault.find(R.id.login_button).performClick()

        val carts = shown<MlsCartsFragment>(MlsCartsFragment.TAG)
        val list = carts.find(android.R.id.list) as ListView
        waitFor { list.adapter.count == 3 }
        // The list holds one cart followed by the Auto emails and View Contact Carts entries, so
        // the auto-email entry is at index 1.
        assertEquals(listOf("North End bungalows", "Auto emails", "View Contact Carts"), list.names())

        // The account's auto emails open on their own screen.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        // Robolectric records the started-for-result intent instead of launching it, so its
        // component and extras can be checked.
        val autoEmails = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(AutoEmailsActivity::class.java.name, autoEmails.component!!.className)
        assertEquals(listOf("Boise homes under 600k"), autoEmails.getParcelableArrayListExtra<MraKeyValue>("com.aldevex.AUTO_EMAILS")!!.map { it.value })

        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        // Using the activity as the owner returns the same SearchSuggestionsViewModel the main
        // screen uses, so the cart's property ids show up in its criteria.
        val search = ViewModelProvider(screen)[SearchSuggestionsViewModel::class.java]
        waitFor { search.criteriaHolder.value.propertyUids == listOf("3100101", "3100104") }
        // The main screen searches the cart's homes.
        waitFor { screen.findViewById<TextView>(R.id.property_count).text.toString() == "2 of 2 homes" }
    }
}
