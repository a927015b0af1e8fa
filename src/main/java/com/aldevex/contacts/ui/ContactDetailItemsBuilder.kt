/*
 * Builds the row models for a contact detail list. Each call to invoke reads the current values of
 * the fragment's view-model LiveData and the contact's saved listings and searches, then adds a
 * header and rows to the given controller for each section that has data. Sections go in a fixed
 * order: emails, phones, chat conversation, notes, app activity, MLS saved listings, HS saved
 * searches, MLS saved searches, and an optional add button. Click handling goes to handler objects
 * that receive this builder and the controller. Apart from the notes field, the rows show the data
 * as it stood at the moment of the call.
 */
package com.aldevex.contacts.ui

import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyController
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.aldevex.DimenRes
import com.aldevex.DrawableResources
import com.aldevex.StringResources2
import com.aldevex.StyleRes
import com.aldevex.contacts.convert.isFavorites
import com.aldevex.contacts.convert.isHS
import com.aldevex.contacts.convert.isHiddenHomes
import com.aldevex.contacts.convert.isMLS
import com.aldevex.contacts.convert.isMatrixOrParagonSource
import com.aldevex.chat.epoxy.ChatMessageModel
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.ui.adapters.ItemHandlers
import com.aldevex.ui.epoxy.ButtonItem
import com.aldevex.ui.epoxy.ComponentButtonOutlinedModel
import com.aldevex.ui.epoxy.ComponentSectionHeaderModel
import com.aldevex.ui.epoxy.ComponentTextCountModel
import com.aldevex.ui.epoxy.ComponentTextEditOutlinedBoxModel
import com.aldevex.ui.epoxy.ComponentTextIconModel
import com.aldevex.ui.epoxy.ComponentTextModel
import com.aldevex.ui.epoxy.HeaderItem
import com.aldevex.ui.epoxy.IconItem
import com.aldevex.ui.epoxy.TextCountItem
import com.aldevex.ui.epoxy.TextEditItem
import com.aldevex.ui.epoxy.TextIconItem
import dev.jaldalix.ktx.toLiveData
import java.util.Locale
import kotlin.random.Random

/**
 * The class is a function of type (EpoxyController) -> Unit, so an instance can be passed wherever
 * a model-building lambda is expected. Its three fields are internal, and the builder passes
 * itself into several click handlers.
 */
internal class ContactDetailItemsBuilder(
    internal val lifecycleOwner: LifecycleOwner,
    internal val fragment: ContactDetailFragment,
    internal val contact: AgentContactDetail
) : (EpoxyController) -> Unit {
    /**
     * Any section whose LiveData value is still null at call time is skipped entirely, header
     * included.
     */
    override fun invoke(controller: EpoxyController) {
        // Emails
        fragment.viewModel.getEmailItemsVisible().value?.let {
            // Unwraps each visible item to its email record and drops null or blank addresses. If
            // nothing is left, takeIf yields null and neither the header nor any row is added. For
            // example, two items where one is blank give one header and one row.
            it.map { it.contactEmailAddress }.toMutableList()
                .apply { removeAll { it.emailAddress.isNullOrBlank() } }
                .takeIf { it.isNotEmpty() }
                ?.let {
                    // Headers use fixed string ids, so each keeps the same identity across
                    // rebuilds.
                    ComponentSectionHeaderModel().apply { id("email_header") }
                        .handler(
                            HeaderItem(
                                text = fragment.getString(StringResources2.contacts_detail_email_header).toLiveData()
                            )
                        )
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                    // A single handler instance is shared by every email row.
                    val handler = ItemHandlers(EmailHandler)
                    // The row id falls back to the address when the record has no id, so two
                    // id-less records with the same address get the same id.
                    it.forEach { contactEmailAddress ->
                        ComponentTextModel()
                            .id(contactEmailAddress.id ?: contactEmailAddress.emailAddress)
                            .obj(contactEmailAddress.emailAddress.orEmpty().toLiveData())
                            .handler(handler)
                            .lifecycleOwner(lifecycleOwner)
                            .addTo(controller)
                    }
                }
        }
        // Phones
        fragment.viewModel.getPhoneItemsVisible().value?.let {
            // Same filtering as emails, applied to phone numbers: blank numbers are dropped, and
            // an empty result skips the section.
            it.map { it.contactPhoneNumber }.toMutableList()
                .apply { removeAll { it.phoneNumber.isNullOrBlank() } }
                .takeIf { it.isNotEmpty() }
                ?.let {
                    ComponentSectionHeaderModel().apply { id("phone_header") }
                        .handler(
                            HeaderItem(
                                text = fragment.getString(StringResources2.contacts_detail_phone_header).toLiveData()
                            )
                        )
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                    val handler = ItemHandlers(PhoneHandler)
                    // The telephony service is looked up once per number. When the fragment has no
                    // context, tManager is null and so is the country code.
                    it.forEach { contactPhoneNumber ->
                        val tManager =
                            fragment.context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                        // The SIM country ISO, uppercased, becomes the default region for numbers
                        // written without a leading "+" country prefix.
                        val countryCode = tManager?.simCountryIso?.uppercase(Locale.getDefault())
                        ComponentTextModel()
                            .id(contactPhoneNumber.id ?: contactPhoneNumber.phoneNumber)
                            .obj(
                                try {
                                    // parse throws on input it cannot read; the catch below
                                    // handles that case.
                                    val number = PhoneNumberUtil.getInstance().parse(
                                        contactPhoneNumber.phoneNumber,
                                        countryCode
                                    )
                                    // NATIONAL drops the country prefix. For example,
                                    // "+14155552671" with region "US" formats as "(415) 555-2671".
                                    PhoneNumberUtil.getInstance()
                                        .format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                                } catch (ex: Exception) {
                                    // Any parse or format failure shows the stored number
                                    // unchanged.
                                    contactPhoneNumber.phoneNumber
                                }.toLiveData()
                            )
                            .handler(handler)
                            .lifecycleOwner(lifecycleOwner)
                            .addTo(controller)
                    }
                }
        }
        // Conversation
        fragment.viewModel.getChatParticipants().value
            ?.takeIf { it.isNotEmpty() }
            ?.let { messages ->
                fragment.viewModel.getChatConversation().value?.let { conversation ->
                    ComponentSectionHeaderModel().apply { id("messages_header") }
                        .handler(
                            HeaderItem(
                                text = fragment.getString(StringResources2.contacts_detail_messages_header)
                                    .toLiveData()
                            )
                        )
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                    // The conversation section appears only when the participant list is non-empty
                    // and a conversation value exists. The handler gets both, plus this builder
                    // and the controller.
                    val handler =
                        ItemHandlers(ConversationClickHandler(conversation, messages, this, controller))
                    messages.forEach {
                        // Each row is keyed by its chat message id and is handed the whole
                        // participant item.
                        ChatMessageModel().apply { id(it.chatMessage.id) }
                            .setHandler3(it)
                            .setLifecycleOwner2(lifecycleOwner)
                            .setCallbacks2(handler)
                            .addTo(controller)
                    }
                }
            }
        // Notes
        ComponentSectionHeaderModel().apply { id("notes_header") }
            .handler(
                HeaderItem(
                    text = fragment.getString(StringResources2.contacts_detail_notes_header).toLiveData()
                )
            )
            .lifecycleOwner(lifecycleOwner)
            .addTo(controller)
        // The notes section is always added. Its text is the view model's debounced LiveData
        // itself rather than a snapshot, so typing does not depend on this method running again.
        ComponentTextEditOutlinedBoxModel()
            .id("notes")
            .obj(
                TextEditItem(
                    text = fragment.viewModel.getDebouncedText(),
                    hint = fragment.getString(StringResources2.contacts_detail_note_hint).toLiveData(),
                    minLines = 4
                )
            )
            .lifecycleOwner(lifecycleOwner)
            .addTo(controller)
        // App activity
        val favoriteListings = contact.savedListings?.filterNotNull()?.find { it.isFavorites }
        // find returns the first matching list, or null. When savedListings is null, both lookups
        // are null.
        val hiddenListings = contact.savedListings?.filterNotNull()?.find { it.isHiddenHomes }
        // The app activity section appears when at least one of the two lists exists.
        if (favoriteListings != null ||
            hiddenListings != null

        ) {
            // This header is added only inside the app activity condition, so it appears together
            // with the two saved/hidden rows.
            ComponentSectionHeaderModel().apply { id("app_activity_listing_header") }
                .handler(
                    HeaderItem(
                        text = fragment.getString(StringResources2.contacts_detail_app_activity_header).toLiveData()
                    )
                )
                .lifecycleOwner(lifecycleOwner)
                .addTo(controller)
            // The row builder is called once per label, with a listing that may be null. What it
            // does with a null listing is decided inside SavedListingRowBuilder.
            val callback = SavedListingRowBuilder(this, controller)
            callback(StringResources2.contacts_detail_app_activity_saved, favoriteListings)
            callback(StringResources2.contacts_detail_app_activity_hidden, hiddenListings)
        }
        // MLS saved listings
        contact.savedListings
            ?.filterNotNull()
            ?.toMutableList()
            ?.apply {
                // Keeps only the lists flagged as MLS. If none remain, the section is skipped.
                removeAll { !it.isMLS }
            }
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                // The header depends only on there being MLS lists. If every list is unnamed, the
                // header still appears with no rows beneath it.
                ComponentSectionHeaderModel().apply { id("mls_saved_listing_header") }
                    .handler(
                        HeaderItem(
                            text = fragment.getString(StringResources2.contacts_detail_saved_listings_header).toLiveData()
                        )
                    )
                    .lifecycleOwner(lifecycleOwner)
                    .addTo(controller)
                // Only named lists get rows. Each row id is a fresh random Long, so a row gets a
                // new identity on every rebuild. The count is the number of listings, or "0" when
                // listings is null.
                it.filter { it.name != null }.forEach {
                    // Each row gets its own click handler, built from that list, this builder and
                    // the controller.
                    ComponentTextCountModel()
                        .id(Random.Default.nextLong())
                        .obj(
                            TextCountItem(
                                text = it.name.orEmpty().toLiveData(),
                                count = (it.listings?.size?.toString() ?: "0").toLiveData()
                            )
                        )
                        .handler(ItemHandlers(ListingClickHandler(it, this, controller)))
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                }
            }
        // HS saved searches
        contact.savedSearches
            ?.filterNotNull()
            ?.toMutableList()
            ?.apply {
                // Keeps only saved searches flagged as HS.
                removeAll { !it.isHS }
            }
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                // As with listings, the header appears whenever any HS search exists, even if none
                // of them is named.
                ComponentSectionHeaderModel().apply { id("hs_saved_search_header") }
                    .handler(
                        HeaderItem(
                            text = fragment.getString(StringResources2.contacts_detail_saved_searches_header).toLiveData()
                        )
                    )
                    .lifecycleOwner(lifecycleOwner)
                    .addTo(controller)
                // Unnamed searches are skipped. The same handler instance goes both into the item
                // and onto the model.
                it.filter { it.name != null }.forEach {
                    // The handler receives the search itself, so a tap is tied to that search.
                    val handlers = ItemHandlers(SavedSearchClickHandler(it, this, controller))
                    // Unlike the MLS searches below, these rows also show the search's criteria
                    // description, or an empty string when it is null.
                    ComponentTextIconModel()
                        .id(Random.Default.nextLong())
                        .obj(
                            TextIconItem(
                                text = it.name.orEmpty().toLiveData(),
                                textAppearance = StyleRes.TextAppearance_Text_Count,
                                description = it.criteriaDescription.orEmpty().toLiveData(),
                                iconStart = IconItem(
                                    drawableRes = DrawableResources.ic_search_favorite
                                ).toLiveData(),
                                iconEnd = IconItem(
                                    drawableRes = DrawableResources.ic_arrow_right_black_24dp
                                ).toLiveData(),
                                handler = handlers
                            )
                        )
                        .handler(handlers)
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                }
            }
        // MLS saved searches
        contact.savedSearches
            ?.filterNotNull()
            ?.toMutableList()
            ?.apply {
                // Keeps only saved searches flagged as MLS, so a search flagged both HS and MLS
                // appears in both sections.
                removeAll { !it.isMLS }
            }
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                // This header uses its own id and string, separate from the HS searches section.
                ComponentSectionHeaderModel().apply { id("mls_saved_search_header") }
                    .handler(
                        HeaderItem(
                            text = fragment.getString(StringResources2.contacts_detail_mls_saved_searches_header).toLiveData()
                        )
                    )
                    .lifecycleOwner(lifecycleOwner)
                    .addTo(controller)
                // Rows match the HS searches above but have no description line.
                it.filter { it.name != null }.forEach {
                    val handlers = ItemHandlers(SavedSearchClickHandler(it, this, controller))
                    // Row ids are random here as well, so they change on every rebuild.
                    ComponentTextIconModel()
                        .id(Random.Default.nextLong())
                        .obj(
                            TextIconItem(
                                text = it.name.orEmpty().toLiveData(),
                                textAppearance = StyleRes.TextAppearance_Text_Count,
                                iconStart = IconItem(
                                    drawableRes = DrawableResources.ic_search_favorite
                                ).toLiveData(),
                                iconEnd = IconItem(
                                    drawableRes = DrawableResources.ic_arrow_right_black_24dp
                                ).toLiveData(),
                                handler = handlers
                            )
                        )
                        .handler(handlers)
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                }
            }
        // Button offering to add the contact to Matrix or Paragon
        if (!contact.isMatrixOrParagonSource())
            // The if has no braces, so it governs only this one chained expression. The button is
            // added only when the contact is not from a Matrix or Paragon source. Its text is
            // LiveData from the view model, and a click calls updateContactDefaults with the
            // contact and true.
            ComponentButtonOutlinedModel().apply { id("add_matrix_or_paragon") }
                .handler(
                    ButtonItem(
                        text = fragment.viewModel.getAddToMLSButtonText(),
                        marginBottom = DimenRes.contact_detail_margin_bottom,
                    )
                )
                .lifecycleOwner(lifecycleOwner)
                .listener(ItemHandlers<ButtonItem>({ _, _ ->
                    fragment.viewModel.updateContactDefaults(contact, true)
                }))
                .addTo(controller)
    }
}
