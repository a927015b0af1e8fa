/*
 * Checks two view-model rules with no server involved. ContactValidityLiveData and
 * RequiredFieldsLiveData watch an observable list of email or phone items and answer whether
 * another item may be added. ContactsListViewModel.combinedFilter turns a list of filter groups
 * into a single predicate. That predicate is tried on the contact Ann Lee, with filters that match
 * a name against first or last name.
 */
package com.aldevex.contacts

import androidx.lifecycle.Observer
import com.aldevex.BaseApplication
import com.aldevex.contacts.convert.create
import com.aldevex.contacts.vm.ContactDetailViewModel.EmailItem
import com.aldevex.contacts.vm.ContactDetailViewModel.PhoneItem
import com.aldevex.contacts.vm.ContactValidityLiveData
import com.aldevex.contacts.vm.ContactsListViewModel
import com.aldevex.contacts.vm.RequiredFieldsLiveData
import com.aldevex.fragment.AgentContact
import com.aldevex.fragment.AgentContactDetail
import dev.jaldalix.ktx.toObservableList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the contact screens rest on: another email or phone may be added only when every
 * field is filled in, and the list's source filters combine by their group's match strategy.
 */
@RunWith(RobolectricTestRunner::class)
class ContactRulesTest {

    @Test
    fun anotherEmailOrPhoneOnlyWhenEveryFieldIsFilled() {
        val emails = listOf(EmailItem(AgentContactDetail.ContactEmailAddress.create()), EmailItem(AgentContactDetail.ContactEmailAddress.create()))
        // Kept observed so its value is computed and follows each field change.
        val canAddEmail = ContactValidityLiveData(emails.toObservableList()).apply { observeForever(Observer {}) }
        emails[0].email.value = "ann@example.com"
        // The second email is still blank, so adding another is refused.
        assertEquals(false, canAddEmail.value)
        emails[1].email.value = "lee@example.com"
        assertEquals(true, canAddEmail.value)

        val phones = listOf(PhoneItem(AgentContactDetail.ContactPhoneNumber.create()))
        val canAddPhone = RequiredFieldsLiveData(phones.toObservableList()).apply { observeForever(Observer {}) }
        // A single space is treated as empty, so whitespace alone does not meet the rule.
        phones[0].phoneNumber.value = " "
        assertEquals(false, canAddPhone.value)
        phones[0].phoneNumber.value = "555-0100"
        assertEquals(true, canAddPhone.value)

        // Without any email or phone, the first may be added.
        assertEquals(true, ContactValidityLiveData(emptyList<EmailItem>().toObservableList()).apply { observeForever(Observer {}) }.value)
        assertEquals(true, RequiredFieldsLiveData(emptyList<PhoneItem>().toObservableList()).apply { observeForever(Observer {}) }.value)
    }

    @Test
    fun filtersCombineByMatchStrategy() {
        val model = ContactsListViewModel(BaseApplication.app)
        // Each filter matches when the given name equals the first or last name; defaultChecked
        // sets whether it starts checked.
        fun filter(name: String, on: Boolean) = ContactsListViewModel.Filter<AgentContact>(0, 0, defaultChecked = on,
            filter = { it.firstName == name || it.lastName == name })
        val ann = AgentContact(id = "1", firstName = "Ann", lastName = "Lee", sources = null)
        val filters = listOf(filter("Ann", true), filter("Lee", true), filter("Bo", true))

        fun group(strategy: ContactsListViewModel.MatchStrategy, f: List<ContactsListViewModel.Filter<AgentContact>>, noneMatch: Boolean = true) =
            listOf(ContactsListViewModel.FilterGroup(0, 0, filters = f, matchStrategy = strategy, noneMatch = noneMatch))

        // ANY: "Ann" matches, which is enough.
        assertEquals(true, model.combinedFilter(group(ContactsListViewModel.MatchStrategy.ANY, filters))(ann))
        // ALL: "Bo" matches neither name, so the contact fails.
        assertEquals(false, model.combinedFilter(group(ContactsListViewModel.MatchStrategy.ALL, filters))(ann))
        // ALL with only the "Ann" and "Lee" filters: both match.
        assertEquals(true, model.combinedFilter(group(ContactsListViewModel.MatchStrategy.ALL, filters.take(2)))(ann))
        // Nothing checked: the group lets everyone through unless noneMatch is off, where ANY lets nobody through.
        val none = listOf(filter("Bo", false))
        assertEquals(true, model.combinedFilter(group(ContactsListViewModel.MatchStrategy.ANY, none))(ann))
        assertEquals(false, model.combinedFilter(group(ContactsListViewModel.MatchStrategy.ANY, none, noneMatch = false))(ann))
    }
}
