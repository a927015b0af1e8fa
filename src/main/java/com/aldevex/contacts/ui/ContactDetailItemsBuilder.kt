package com.aldevex.contacts.ui

import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyController
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.aldevex.AttrRes
import com.aldevex.DimenRes
import com.aldevex.DrawableResources
import com.aldevex.StringResources2
import com.aldevex.StyleRes
import com.aldevex.features.convert.isFavorites
import com.aldevex.features.convert.isHiddenHomes
import com.aldevex.features.convert.isHomeSpotter
import com.aldevex.features.convert.isMLS
import com.aldevex.features.convert.isMatrixOrParagonSource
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
 * Implements (EpoxyController) -> Unit so an instance can be passed wherever a model-building
 * lambda is expected.
 */
internal class ContactDetailItemsBuilder(
    private val lifecycleOwner: LifecycleOwner,
    private val fragment: ContactDetailFragment,
    private val contact: AgentContactDetail
) : (EpoxyController) -> Unit {
    /**
     * Sections are added in display order: emails, phones, conversation, notes, app activity, MLS
     * lists, HomeSpotter searches, MLS searches, then the button. Visibility LiveData is read once
     * through .value here, so a later change only shows after the controller rebuilds.
     */
    override fun invoke(controller: EpoxyController) {
        // Emails
        fragment.viewModel.emailItemsVisible.value?.let {
            // Blank addresses are removed before the emptiness check, so the header only appears
            // when at least one address will be listed.
            it.map { it.contactEmailAddress }.toMutableList()
                .apply { removeAll { it.emailAddress.isNullOrBlank() } }
                .takeIf { it.isNotEmpty() }
                ?.let {
                    ComponentSectionHeaderModel()
                        .id("email_header")
                        .header(
                            HeaderItem(
                                text = fragment.getString(StringResources2.contacts_detail_email_header).toLiveData()
                            )
                        )
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                    // One handler instance is shared by every email row.
                    val handler = ItemHandlers(ContactDetailItemsEmailHandler())
                    it.forEach { contactEmailAddress ->
                        ComponentTextModel()
                            .id(contactEmailAddress.id)
                            .text(contactEmailAddress.emailAddress.toLiveData())
                            .onClick(handler)
                            .lifecycleOwner(lifecycleOwner)
                            .addTo(controller)
                    }
                }
        }
        // Phones
        fragment.viewModel.phoneItemsVisible.value?.let {
            // Same rule as emails: blank numbers are dropped first, so a section made only of
            // blanks shows no header.
            it.map { it.contactPhoneNumber }.toMutableList()
                .apply { removeAll { it.phoneNumber.isNullOrBlank() } }
                .takeIf { it.isNotEmpty() }
                ?.let {
                    ComponentSectionHeaderModel()
                        .id("phone_header")
                        .header(
                            HeaderItem(
                                text = fragment.getString(StringResources2.contacts_detail_phone_header).toLiveData()
                            )
                        )
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                    val handler = ItemHandlers(ContactDetailItemsPhoneHandler())
                    // TelephonyManager and the SIM country are looked up again for each number.
                    it.forEach { contactPhoneNumber ->
                        val tManager =
                            fragment.context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                        // Null when there is no context, no TelephonyManager or no SIM country.
                        // Uppercased because libphonenumber region codes are uppercase ISO codes,
                        // e.g. "us" becomes "US".
                        val countryCode = tManager?.simCountryIso?.uppercase(Locale.getDefault())
                        ComponentTextModel()
                            .id(contactPhoneNumber.id)
                            .text(
                                try {
                                    // Any exception from U or from format drops to the catch
                                    // below, which shows the stored number unchanged. A null
                                    // countryCode is passed through as is.
                                    val number = PhoneNumberUtil.getInstance().U(
                                        contactPhoneNumber.phoneNumber,
                                        countryCode
                                    )
                                    PhoneNumberUtil.getInstance()
                                        .format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                                } catch (ex: Exception) {
                                    // Fallback for numbers that cannot be formatted: the raw
                                    // stored string, so no row is dropped.
                                    contactPhoneNumber.phoneNumber
                                }.toLiveData()
                            )
                            .onClick(handler)
                            .lifecycleOwner(lifecycleOwner)
                            .addTo(controller)
                    }
                }
        }
        // Conversation
        fragment.viewModel.chatParticipants.value
            ?.takeIf { it.isNotEmpty() }
            ?.let { messages ->
                fragment.viewModel.chatConversation.value?.let { conversation ->
                    ComponentSectionHeaderModel()
                        .id("messages_header")
                        .header(
                            HeaderItem(
                                text = fragment.getString(StringResources2.contacts_detail_messages_header)
                                    .toLiveData()
                            )
                        )
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                    // The conversation section needs both a non-empty participant list and a
                    // non-null conversation. If either is missing, neither the header nor the rows
                    // are added.
                    val handler =
                        ItemHandlers(ContactDetailItemsMessagesHandler(conversation, messages, fragment, controller))
                    messages.forEach {
                        ChatMessageModel()
                            .id(it.chatMessage.messageId)
                            .message(it)
                            .lifecycleOwner(lifecycleOwner)
                            .onClick(handler)
                            .addTo(controller)
                    }
                }
            }
        // Notes
        ComponentSectionHeaderModel()
            .id("notes_header")
            .header(
                HeaderItem(
                    text = fragment.getString(StringResources2.contacts_detail_notes_header).toLiveData()
                )
            )
            .lifecycleOwner(lifecycleOwner)
            .addTo(controller)
        // Notes are added for every contact, even when all other sections are empty. The text is
        // bound to the view model's debounced LiveData.
        ComponentTextEditOutlinedBoxModel()
            .id("notes")
            .textEdit(
                TextEditItem(
                    text = fragment.viewModel.debouncedText,
                    hint = fragment.getString(StringResources2.contacts_detail_note_hint).toLiveData(),
                    singleLine = false,
                    minLines = 4
                )
            )
            .lifecycleOwner(lifecycleOwner)
            .addTo(controller)
        // App activity
        val favoriteListings = contact.savedListings?.filterNotNull()?.find { it.isFavorites() }
        // find keeps only the first matching saved list of each kind. Null entries are removed
        // before the match.
        val hiddenListings = contact.savedListings?.filterNotNull()?.find { it.isHiddenHomes() }
        // The header appears when either list exists. The callback below is then called for both,
        // so it receives null for the missing one.
        if (favoriteListings != null ||
            hiddenListings != null

        ) {
            ComponentSectionHeaderModel()
                .id("app_activity_listing_header")
                .header(
                    HeaderItem(
                        text = fragment.getString(StringResources2.contacts_detail_app_activity_header).toLiveData()
                    )
                )
                .lifecycleOwner(lifecycleOwner)
                .addTo(controller)
            // One callback instance builds both the saved and the hidden rows.
            val callback = AppActivityCallback(fragment, controller)
            callback(StringResources2.contacts_detail_app_activity_saved, favoriteListings)
            callback(StringResources2.contacts_detail_app_activity_hidden, hiddenListings)
        }
        // MLS saved listings
        contact.savedListings
            ?.filterNotNull()
            ?.toMutableList()
            ?.apply {
                // Only MLS lists stay. The header is decided on this filtered list, before names
                // are checked.
                removeAll { !it.isMLS() }
            }
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                ComponentSectionHeaderModel()
                    .id("mls_saved_listing_header")
                    .header(
                        HeaderItem(
                            text = fragment.getString(StringResources2.contacts_detail_saved_listings_header).toLiveData()
                        )
                    )
                    .lifecycleOwner(lifecycleOwner)
                    .addTo(controller)
                // Nameless lists are skipped after the header is already added. If every MLS list
                // lacks a name, the header shows with no rows.
                it.filter { it.name != null }.forEach {
                    // When listings is null the count shows "0". Otherwise it shows the list size,
                    // e.g. 3 listings gives "3".
                    ComponentTextCountModel()
                        .id(Random.Default.l())
                        .item(
                            TextCountItem(
                                text = it.name.toLiveData(),
                                count = (it.listings?.size?.toString() ?: "0").toLiveData()
                            )
                        )
                        .onClick(ItemHandlers(SavedListingCallback(it, fragment, controller)))
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                }
            }
        // HS saved searches
        contact.savedSearches
            ?.filterNotNull()
            ?.toMutableList()
            ?.apply {
                // Keeps only HomeSpotter searches. MLS searches are shown in their own section
                // below.
                removeAll { !it.isHomeSpotter() }
            }
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                ComponentSectionHeaderModel()
                    .id("hs_saved_search_header")
                    .header(
                        HeaderItem(
                            text = fragment.getString(StringResources2.contacts_detail_saved_searches_header).toLiveData()
                        )
                    )
                    .lifecycleOwner(lifecycleOwner)
                    .addTo(controller)
                // As with saved listings, the header is already added before nameless searches are
                // skipped.
                it.filter { it.name != null }.forEach {
                    val handlers = ItemHandlers(SavedSearchCallback(it, fragment, controller))
                    ComponentTextIconModel()
                        .id(Random.Default.l())
                        .textIcon(
                            TextIconItem(
                                text = it.name.toLiveData(),
                                textAppearance = StyleRes.TextAppearance_Text_Count,
                                subText = it.criteriaDescription.toLiveData(),
                                iconVisibility = 0.toLiveData(),
                                iconStart = IconItem(
                                    iconRes = DrawableResources.ic_search_favorite,
                                    tintAttr = AttrRes.colorControlNormal
                                ).toLiveData(),
                                iconEnd = IconItem(
                                    iconRes = DrawableResources.ic_arrow_right_black_24dp,
                                    tintAttr = AttrRes.colorControlNormal
                                ).toLiveData(),
                                handlers = handlers
                            )
                        )
                        .onClick(handlers)
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                }
            }
        // MLS saved searches
        contact.savedSearches
            ?.filterNotNull()
            ?.toMutableList()
            ?.apply {
                // Keeps only MLS searches. Unlike the HomeSpotter rows, these rows have no
                // criteria subtitle.
                removeAll { !it.isMLS() }
            }
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                ComponentSectionHeaderModel()
                    .id("mls_saved_search_header")
                    .header(
                        HeaderItem(
                            text = fragment.getString(StringResources2.contacts_detail_mls_saved_searches_header).toLiveData()
                        )
                    )
                    .lifecycleOwner(lifecycleOwner)
                    .addTo(controller)
                it.filter { it.name != null }.forEach {
                    val handlers = ItemHandlers(MlsSavedSearchCallback(it, fragment, controller))
                    ComponentTextIconModel()
                        .id(Random.Default.l())
                        .textIcon(
                            TextIconItem(
                                text = it.name.toLiveData(),
                                textAppearance = StyleRes.TextAppearance_Text_Count,
                                iconVisibility = 0.toLiveData(),
                                iconStart = IconItem(
                                    iconRes = DrawableResources.ic_search_favorite,
                                    tintAttr = AttrRes.colorControlNormal
                                ).toLiveData(),
                                iconEnd = IconItem(
                                    iconRes = DrawableResources.ic_arrow_right_black_24dp,
                                    tintAttr = AttrRes.colorControlNormal
                                ).toLiveData(),
                                handlers = handlers
                            )
                        )
                        .onClick(handlers)
                        .lifecycleOwner(lifecycleOwner)
                        .addTo(controller)
                }
            }
        // Button offering to add the contact to Matrix or Paragon
        if (!contact.isMatrixOrParagonSource())
            // Added only for contacts whose source is not Matrix or Paragon. Even then,
            // addToMlsButtonVisible still controls whether it shows. A click calls
            // updateContactDefaults with true.
            ComponentButtonOutlinedModel()
                .id("add_matrix_or_paragon")
                .buttonItem(
                    ButtonItem(
                        text = fragment.viewModel.addToMlsButtonText,
                        marginBottomDimen = DimenRes.contact_detail_margin_bottom,
                        padding = DimenRes.normal_padding,
                        visibility = fragment.viewModel.addToMlsButtonVisible,
                    )
                )
                .lifecycleOwner(lifecycleOwner)
                .onClick(ItemHandlers({ _, _ ->
                    fragment.viewModel.updateContactDefaults(contact, true)
                }))
                .addTo(controller)
    }
}
