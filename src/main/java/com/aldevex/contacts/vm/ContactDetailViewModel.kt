/*
 * Drives a contact detail screen from one contact stream, and creates, updates, invites or hides
 * that contact through GraphQL mutations. The stream combines a loaded contact with a local
 * override that each successful mutation sets. Many LiveData fields derive from it: names,
 * subtitle, phone and email items, FAB mode and MLS texts. Editable fields are read back by
 * buildEditedContact and sent either to the plain contact API or to the Paragon or Matrix API,
 * checked in that order. Every mutation reports under the "update_contact" key of loadingElement,
 * and updateResult turns the next non-loading status there into a one-shot event for callers.
 */
package com.aldevex.contacts.vm

import android.app.Application
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Error
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.BaseApplication
import com.aldevex.CreateContactMutation
import com.aldevex.CreateContactForMatrixMutation
import com.aldevex.CreateContactForParagonMutation
import com.aldevex.DrawableResources
import com.aldevex.StringResources2
import com.aldevex.UpdateContactMutation
import com.aldevex.UpdateContactForMatrixMutation
import com.aldevex.UpdateContactForParagonMutation
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEventFactory
import com.aldevex.analytics.HsAnalytics
import com.aldevex.chat.ChatUseCases
import com.aldevex.chat.models.ChatConversation
import com.aldevex.config.isMatrixApiConfigured
import com.aldevex.config.isMlsContactSyncEnabled
import com.aldevex.config.isParagonApiEnabled
import com.aldevex.contacts.convert.create
import com.aldevex.contacts.convert.isUserSource
import com.aldevex.contacts.convert.isMatrixOrParagonSource
import com.aldevex.contacts.convert.toCreateInput
import com.aldevex.contacts.convert.toInput
import com.aldevex.chat.epoxy.ChatMessageItem
import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.fragment.ContactSyncResult
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.security.util.MlsCredentials
import com.aldevex.type.CreateContactInput
import com.aldevex.type.UpdateContactInput
import com.aldevex.util.ktx.toUnmodifiableList
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.LoadingStatus
import com.aldevex.util.loading.LoadingStatusLiveData
import com.aldevex.util.loading.LoadingUIElement
import com.aldevex.util.loading.UserMessage
import com.aldevex.viewmodel.NetworkAwareViewModel
import dev.jaldalix.ktx.combineLatest
import dev.jaldalix.ktx.combineLatest3
import dev.jaldalix.ktx.event.Event
import dev.jaldalix.ktx.toLiveData
import dev.jaldalix.ktx.mapWithUpdateAction
import dev.jaldalix.ktx.listlivedata.listLiveData
import dev.jaldalix.ktx.mutableLiveData
import java.util.Collections
import javax.inject.Inject
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import timber.log.Timber

/**
 * Holds one contact's detail state. refId is the reference passed to create inputs and the
 * fallback key for the chat lookup when the contact has no id. _contactName is shown until the
 * contact supplies a non-blank name, and sourceId is only handed back through getSourceId.
 */
class ContactDetailViewModel (application: Application, private val sourceId: String?, internal val _contactName: String?,
                              private val refId: String) : NetworkAwareViewModel(application) {

    @Inject
    lateinit var client: ApolloClient

    init {
        // Init blocks and property initializers run in source order, so client is injected before
        // any property below is built; an initializer above this block that reached client would
        // find it unset.
        BaseApplication.app.appComponent.inject(this)
    }

    /**
     * Enum to define the mode of the Fab button -
     * 1. NONE -> fab is not visible
     * 2. MESSAGE -> fab message selected
     * 3. INVITE -> fab invite selected
     */
    enum class FabMode {
        /**
         * Only MESSAGE and INVITE are ever assigned from a contact; NONE is just the value before
         * the first contact arrives.
         */
        MESSAGE, INVITE, NONE
    }

    /**
     * Carries a map of statuses by key: "update_contact" for mutations and "contact_detail" for
     * the initial load, so the two never overwrite each other.
     */
    internal val loadingElement: LoadingStatusLiveData = LoadingStatusLiveData(LoadingUIElement.PROGRESS_BAR)

    /**
     * detailFor restarts the load each time the credentials change and drops the previous load:
     * Paragon or Matrix with stored credentials, else the plain contact query.
     */
    private val contactSource: LiveData<AgentContactDetail?> = detailFor(MlsAuthenticationUtil.credentialsLiveData)

    /** Only needs to be updated when a contact value has changed **/
    private val contactTrigger: MutableLiveData<AgentContactDetail?> = mutableLiveData()

    /**
     * The lambda prefers the trigger, so once a mutation result or updateContactDefaults has set
     * contactTrigger, later contactSource values no longer reach the screen.
     */
    private val contact: MediatorLiveData<AgentContactDetail?> = combineLatest(contactSource, contactTrigger) { source, trigger ->
        trigger ?: source
    }

    /**
     * Exposed as MediatorLiveData so the view can write edits into it; each new contact value
     * overwrites those edits with the contact's first name.
     */
    private val nameField: MediatorLiveData<String> = object : MediatorLiveData<String>() {
        init {
            addSource(contact) { value = it?.firstName }
        }
    }

    /**
     * Same pattern as nameField for the last name; buildEditedContact reads whatever value it
     * holds.
     */
    private val lastNameField: MediatorLiveData<String> = object : MediatorLiveData<String>() {
        init {
            addSource(contact) { value = it?.lastName }
        }
    }

    /**
     * Seeded with _contactName so a title shows before loading; for example, a contact with only a
     * last name shows that name alone, and one with neither name falls back to _contactName.
     */
    private val displayName: LiveData<String> = MediatorLiveData<String>().apply {
        value = _contactName
        addSource(contact) { contact ->
            val name = listOfNotNull(contact?.firstName, contact?.lastName).joinToString(" ")
            value = if (name.isBlank()) _contactName else name
        }
    }

    /**
     * The contact value is ignored; each emission only re-renders the text with the MLS name,
     * Paragon winning when both APIs are on, and an empty name when neither is.
     */
    private val mlsRequiredText: LiveData<String?> = contact.map {
        val sourceType = when {
            isParagonApiEnabled() -> SourceType.Paragon
            isMatrixApiConfigured() -> SourceType.Matrix
            else -> null
        }
        val mlsName = sourceType?.stringRes?.let { stringRes -> getStringRes(stringRes) ?: "" } ?: ""
        getFormattedString(StringResources2.contacts_detail_required_for_mls, mlsName)
    }

    private val mlsRequiredHint: LiveData<String> = contact.map {
        // Empty when the contact is null or has no sources.
        it?.sources?.firstOrNull()?.sourceType.orEmpty()
    }
    /** Resource id of the placeholder drawable to display **/
    val placeholderRes = DrawableResources.ic_avatar_placeholder

    /** Denotes whether or not this user is editable - default to true **/
    private val editable = true

    /**
     * The date is parsed as an ISO offset date-time, only its date part is kept and formatted as
     * month, day and year; any parse failure is logged and leaves the text empty.
     */
    private val activeSinceText = contact.map { contact ->
        var text = ""
        val activeSince = contact?.activeSince
        activeSince?.toString()?.let { dateString ->
            try {
                val inputFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
                val outputFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy")
                val localDate = LocalDate.parse(dateString, inputFormatter)
                val formattedDate = localDate.format(outputFormatter)
                text = getFormattedString(StringResources2.contacts_detail_active_since, formattedDate)
            } catch (e: Exception) {
                Timber.w(e, "Failed to parse date string: $dateString")
            }
        }
        text
    }

    /**
     * The value is always the active-since text; contact changes only cause it to be emitted again.
     */
    private val subtitle: MediatorLiveData<String> = combineLatest(activeSinceText, contact) { activeSince, _ ->
        activeSince.orEmpty()
    }

    /** Visibility of the subtitle view, hidden while the subtitle is empty. **/
    private val subtitleVisibility: LiveData<Int> = MediatorLiveData<Int>().apply {
        value = View.GONE
        // Starts GONE so the subtitle view stays hidden until a non-empty text arrives.
        addSource(subtitle) { value = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE }
    }

    /** The notes, mapped from the contact and updated 2000 ms after the last change **/
    private val debouncedText: MediatorLiveData<String> = contact.mapWithUpdateAction(GlobalScope, 2000L) {
        it?.notes
    }

    /**
     * Falls back to refId when there is no contact or it has no id yet, and re-queries whenever
     * the contact changes.
     */
    private val chatConversation: LiveData<ChatConversation?> = contact.switchMap { ChatUseCases.getConversationByRefId(it?.id ?: refId).toLiveData() }
    private val chatParticipants = chatConversation.map(ChatItemMapper()::apply)

    /**
     * A fresh list is built for every contact value, so item edits not yet saved are dropped when
     * the contact is emitted again, for example after a save.
     */
    private val emailItems: LiveData<ObservableList<EmailItem>> = contact.switchMap { contact ->
        MutableLiveData<ObservableList<EmailItem>>().apply {
            value = ObservableArrayList<EmailItem>().apply {
                addAll(contact?.contactEmailAddresses.orEmpty().filterNotNull().map { EmailItem(it) })
            }
        }
    }
    /** Email entries shown in the view **/
    private val emailItemsVisible: LiveData<ObservableList<EmailItem>> = emailItems.switchMap { items ->
        MutableLiveData<ObservableList<EmailItem>>(items)
    }
    /**
     * Evaluated once per list emission; adding items to the ObservableList later does not update
     * this value.
     */
    private val hasEmailItems: LiveData<Boolean> = emailItems.switchMap { items ->
        MutableLiveData(items.isNotEmpty())
    }

    /**
     * Same rebuild-per-contact behaviour as emailItems; buildEditedContact later reads the edited
     * numbers from these items.
     */
    private val phoneItems: LiveData<ObservableList<PhoneItem>> = contact.switchMap { contact ->
        // Phone number entries without a number are skipped.
        MutableLiveData<ObservableList<PhoneItem>>().apply {
            value = ObservableArrayList<PhoneItem>().apply {
                addAll(contact?.contactPhoneNumbers.orEmpty().filterNotNull().filter { !it.phoneNumber.isNullOrEmpty() }.map { PhoneItem(it) })
            }
        }
    }

    private val phoneItemsVisible: LiveData<ObservableList<PhoneItem>> = phoneItems.switchMap { items ->
        MutableLiveData<ObservableList<PhoneItem>>(items)
    }
    /**
     * Like hasEmailItems, reflects only the list as emitted.
     */
    private val hasPhoneItems: LiveData<Boolean> = phoneItems.switchMap { items ->
        MutableLiveData(items.isNotEmpty())
    }

    private val contactReadyForView: MediatorLiveData<AgentContactDetail?> =
        combineLatest3(contact, phoneItemsVisible, emailItemsVisible) { contact, _, _ -> contact }

    /**
     * A user-source contact gets MESSAGE; any other contact, including a null one, gets INVITE.
     */
    private val fabMode: LiveData<FabMode> = MediatorLiveData<FabMode>().apply {
        value = FabMode.NONE
        addSource(contact) {
            value = when {
                it?.isUserSource() == true && it.isMatrixOrParagonSource() -> FabMode.MESSAGE
                it?.isUserSource() == true -> FabMode.MESSAGE
                else -> FabMode.INVITE
            }
        }
    }

    /**
     * NONE maps to View.NO_ID instead of a drawable; the same holds for the label and description
     * below.
     */
    private val fabIconRes = fabMode.map {
        when (it) {
            FabMode.MESSAGE -> DrawableResources.ic_message
            FabMode.INVITE -> DrawableResources.ic_plus
            else -> View.NO_ID
        }
    }
    private val fabLabelRes = fabMode.map {
        when (it) {
            FabMode.MESSAGE -> StringResources2.contacts_detail_message_fab
            FabMode.INVITE -> StringResources2.contacts_detail_invite_fab
            else -> View.NO_ID
        }
    }
    private val fabDescriptionRes = fabMode.map {
        when (it) {
            FabMode.MESSAGE -> StringResources2.cd_contacts_detail_fab_message
            FabMode.INVITE -> StringResources2.cd_contacts_detail_fab_invite
            else -> View.NO_ID
        }
    }
    private val chatOpenEvents: MutableLiveData<Event<ChatConversation>> = mutableLiveData()
    private val inviteEvents: MutableLiveData<Event<Boolean>> = mutableLiveData()

    /**
     * Set to true only by checkResult after a successful sync of a Matrix or Paragon contact;
     * nothing sets it back to false.
     */
    private val addedToMls: MutableLiveData<Boolean> = false.toLiveData()
    /**
     * Starts from the sync setting and can only move to true, never back to false.
     */
    private val mlsAddedStatus: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        value = isMlsContactSyncEnabled()
        addSource(addedToMls) { if (it == true) value = true }
    }

    /**
     * Recomputed on contact or addedToMls changes. With an MLS API on: a loaded non-MLS contact
     * not yet added gets the add text, an added one gets the added text, and an MLS-source contact
     * not added gets empty text; with no API on, the text is always empty.
     */
    private val addToMLSButtonText: MediatorLiveData<String> = combineLatest(contact, addedToMls) { contactDetail, isContactAdded ->
        val sourceType = when {
            isParagonApiEnabled() -> SourceType.Paragon
            isMatrixApiConfigured() -> SourceType.Matrix
            else -> null
        }

        if (sourceType == null) {
            ""
        } else {
            val mlsName = sourceType.stringRes?.let { stringRes -> getStringRes(stringRes) ?: "" } ?: ""

            when {
                (contactDetail != null && !contactDetail.isMatrixOrParagonSource()) && isContactAdded != true -> {
                    getFormattedString(StringResources2.contacts_detail_add_contact_button, mlsName)
                }
                isContactAdded == true -> {
                    getFormattedString(StringResources2.contacts_detail_contact_added, mlsName)
                }
                else -> ""
            }
        }
    }

    private val progressVisible: LiveData<Boolean> = loadingElement.map { it.loading }

    /**
     * The mutation result goes through checkResult (in sendHSContactUpdate); GraphQL errors are only
     * logged.
     */
    private fun updateHSContact(contact: UpdateContactInput) {
        // Runs on viewModelScope, so the work is cancelled if the view model is cleared
        // mid-request.
        viewModelScope.launch {
            sendHSContactUpdate(contact)
        }
    }

    /**
     * Paragon is checked first; when neither API is enabled no request is sent and no status is
     * set, so an updateResult observer gets nothing. Failures are logged and reported under
     * "update_contact".
     */
    private fun updateMLSContact(contact: UpdateContactInput) {
        if (isParagonApiEnabled()) {
            viewModelScope.launch {
                try {
                    val response = client.mutate(UpdateContactForParagonMutation(contact, getAuthUsername().orEmpty(), getAuthPassword().orEmpty())).await()
                    val result = response.data?.updateContact
                    checkResult(result?.contact?.fragments?.agentContactDetail,
                        result?.syncResult?.fragments?.contactSyncResult, response.errors)
                } catch (e: java.lang.Exception) {
                    Timber.e(e)
                    loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR))
                }
            }
        } else if (isMatrixApiConfigured()) {
            viewModelScope.launch {
                try {
                    val response = client.mutate(UpdateContactForMatrixMutation(contact, getAuthUsername().orEmpty(), getAuthPassword().orEmpty())).await()
                    val result = response.data?.updateContact
                    checkResult(result?.contact?.fragments?.agentContactDetail,
                        result?.syncResult?.fragments?.contactSyncResult, response.errors)
                } catch (e: java.lang.Exception) {
                    Timber.e(e)
                    loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR))
                }
            }
        }
    }

    /**
     * Unlike the MLS paths, this sets no Loading(true) before sending; the outcome still goes
     * through checkResult.
     */
    private fun createHSContact(contact: CreateContactInput) {
        viewModelScope.launch {
            try {
                val response = client.mutate(CreateContactMutation(contact)).await()
                val result = response.data?.createContact
                // The plain create asks for no sync result.
                checkResult(result?.contact?.fragments?.agentContactDetail, null, response.errors)
            } catch (e: java.lang.Exception) {
                Timber.e(e)
                loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR))
            }
        }
    }

    /**
     * Mirrors updateMLSContact with the create mutations; with no MLS API enabled nothing is sent.
     */
    private fun createMLSContact(contact: CreateContactInput) {
        if (isParagonApiEnabled()) {
            viewModelScope.launch {
                try {
                    val response = client.mutate(CreateContactForParagonMutation(contact, getAuthUsername().orEmpty(), getAuthPassword().orEmpty())).await()
                    val result = response.data?.createContact
                    checkResult(result?.contact?.fragments?.agentContactDetail,
                        result?.syncResult?.fragments?.contactSyncResult, response.errors)
                } catch (e: java.lang.Exception) {
                    Timber.e(e)
                    loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR))
                }
            }
        } else if (isMatrixApiConfigured()) {
            viewModelScope.launch {
                try {
                    val response = client.mutate(CreateContactForMatrixMutation(contact, getAuthUsername().orEmpty(), getAuthPassword().orEmpty())).await()
                    val result = response.data?.createContact
                    checkResult(result?.contact?.fragments?.agentContactDetail,
                        result?.syncResult?.fragments?.contactSyncResult, response.errors)
                } catch (e: java.lang.Exception) {
                    Timber.e(e)
                    loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR))
                }
            }
        }
    }

    /**
     * Turns a mutation result into the "update_contact" status and, when a contact came back, into
     * the shown contact and a local save. A sync result decides first: "success" or "error" set
     * Content or an error carrying the sync message, and any other status leaves the status
     * unchanged. Without a sync result, a returned contact means Content and a null one means
     * Loading(false). Runs on the main thread, since it sets LiveData values.
     */
    internal fun checkResult(contact: AgentContactDetail?, syncResult: ContactSyncResult?, errors: List<Error>?) {
        if (syncResult != null) {
            when (syncResult.status) {
                "success" -> {
                    loadingElement.setLoadingStatus("update_contact", Content(contact))

                    // Only an MLS-source contact flips the add button to its added text.
                    if (contact?.isMatrixOrParagonSource() == true) {
                        addedToMls.value = true
                    }

                    contact?.let {
                        // Saved off the main thread; the override is set at once, so the screen
                        // need not wait for the database.
                        viewModelScope.launch(Dispatchers.IO) {
                            saveToLocalDB(it)
                        }
                        contactTrigger.value = it
                    }
                }

                "error" -> {
                    // The contact is still saved and shown below, since the backend may have
                    // stored it even though the sync failed.
                    loadingElement.setLoadingStatus("update_contact", ErrorStatus(userMessage = UserMessage(StringResources2.error_general, arrayOf(syncResult.message.orEmpty()), 0)))
                    Timber.w("SyncResult returned an error during contact update: $syncResult")

                    contact?.let {
                        viewModelScope.launch(Dispatchers.IO) {
                            saveToLocalDB(it)
                        }
                        contactTrigger.value = it
                    }
                }
            }
        } else if (contact != null) {
            // Started at once, the save is queued on the database before what follows the update:
            // a hide's delete (deleteContact) then drops the row after it, not before it.
            viewModelScope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
                saveToLocalDB(contact)
            }
            contactTrigger.value = contact
            loadingElement.setLoadingStatus("update_contact", Content(contact))
        } else {
            // Neither a sync result nor a contact came back: loading ends with no content and no
            // error.
            loadingElement.setLoadingStatus("update_contact", Loading(false))
        }

        // GraphQL errors are only logged at debug level in every branch and do not change the
        // status.
        errors?.forEach { Timber.d(it.message) }
    }

    /**
     * email starts as the stored address and takes the user's edits; buildEditedContact copies a
     * non-blank value back into contactEmailAddress.
     */
    data class EmailItem(val contactEmailAddress: AgentContactDetail.ContactEmailAddress, val email: MutableLiveData<String> =
        MutableLiveData(contactEmailAddress.emailAddress))

    /**
     * Same as EmailItem: phoneNumber holds the edit that buildEditedContact copies into
     * contactPhoneNumber.
     */
    data class PhoneItem(val contactPhoneNumber: AgentContactDetail.ContactPhoneNumber, val phoneNumber: MutableLiveData<String> =
        MutableLiveData(contactPhoneNumber.phoneNumber))

    fun getDisplayName(): LiveData<String> = displayName

    fun getEmailItems(): LiveData<ObservableList<EmailItem>> = emailItems

    fun getFabIconRes(): LiveData<Int> = fabIconRes

    fun getFabLabelRes(): LiveData<Int> = fabLabelRes

    fun getFabDescriptionRes(): LiveData<Int> = fabDescriptionRes

    fun getNameField(): MediatorLiveData<String> = nameField

    fun getInviteEvents(): MutableLiveData<Event<Boolean>> = inviteEvents

    fun getLastNameField(): MediatorLiveData<String> = lastNameField

    fun getLoadingElement(): LoadingStatusLiveData = loadingElement

    fun getChatParticipants(): LiveData<List<ChatMessageItem>> = chatParticipants

    // Expose Auth Information
    fun getAuthInfo(): MlsCredentials = MlsAuthenticationUtil.getCredentials()
    /**
     * Credentials are read again on every call, so each mutation uses the credentials stored at
     * that moment.
     */
    fun getAuthUsername(): String? = getAuthInfo().username
    fun getAuthPassword(): String? = getAuthInfo().password

    fun getContactName(): String? = _contactName

    fun getDebouncedText(): MediatorLiveData<String> = debouncedText

    fun getChatOpenEvents(): MutableLiveData<Event<ChatConversation>> = chatOpenEvents

    fun getPhoneItems(): LiveData<ObservableList<PhoneItem>> = phoneItems

    fun getProgressVisible(): LiveData<Boolean> = progressVisible

    fun getChatConversation(): LiveData<ChatConversation?> = chatConversation

    fun getMlsRequiredText(): LiveData<String?> = mlsRequiredText

    fun getSubtitle(): MediatorLiveData<String>  = subtitle

    fun getSubtitleVisibility(): LiveData<Int> = subtitleVisibility

    fun getEmailItemsVisible(): LiveData<ObservableList<EmailItem>> = emailItemsVisible

    fun getPhoneItemsVisible(): LiveData<ObservableList<PhoneItem>> = phoneItemsVisible

    /**
     * Returns true if the Contact detail model has any unsaved changes. This is determined by
     * building the edited contact model and comparing it to the original value.
     */
    fun hasUnsavedChanges(): Boolean = buildEditedContact() != contact.value

    /**
     *  Save the contact view's current state. A contact without an id is added, otherwise its changes are
     *  synced with the backend server/MLS.
     */
    fun saveContact(saveToMls: Boolean): LiveData<Event<LoadingStatus>> {
        // Null when no contact has loaded yet; then nothing is sent, yet the returned LiveData
        // still watches "update_contact".
        val contact = buildEditedContact()

        if (contact != null) {
            // A contact without a server id has never been created, so it goes through the create
            // mutations.
            if (contact.id == null) {
                addContact(contact, saveToMls)
            } else {
                saveContactChanges(contact, saveToMls)
            }
        }

        // updateResult records the current "update_contact" event first, so only this save's
        // outcome is reported.
        return updateResult()
    }

    /**
     * Runs the save in one Room transaction so a contact is not left partly written; callers start
     * it on Dispatchers.IO.
     */
    internal suspend fun saveToLocalDB(contact: AgentContactDetail) {
        val db = BaseApplication.app.database
        db.withTransaction {
            saveToLocalDB(db, contact)
        }
    }

    /**
     * Saves contact changes either to the HS backend or to the MLS system depending on the specified parameter.
     */
    fun saveContactChanges(contact: AgentContactDetail, updateMls: Boolean = false, trackAnalytics: Boolean = true) {
        // Analytics are recorded before the request, so an edit counts even when the request later
        // fails.
        if (trackAnalytics) {
            HsAnalytics.track(AnalyticsEventFactory.create("Connect Contact Edited"))
            HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___EDIT_CONTACT, null)
        }

        when {
            // Either flag picks the MLS path; otherwise the plain update is sent.
            updateMls -> updateMLSContact(contact.toInput())
            contact.isMatrixOrParagonSource() -> updateMLSContact(contact.toInput())
            else -> updateHSContact(contact.toInput())
        }
    }

    /**
     * Rebuilds the loaded contact with the current edits: blank names and notes become null, and
     * blank email or phone entries are dropped. For example, email items holding one address and "
     * " give a one-address list. Returns null until a contact has loaded.
     */
    fun buildEditedContact(): AgentContactDetail? {
        val currentValue = contact.value ?: return null

        val updatedFirstName = nameField.value?.takeIf { it.isNotBlank() }
        val updatedLastName = lastNameField.value?.takeIf { it.isNotBlank() }
        val updatedNotes = debouncedText.value?.takeIf { it.isNotBlank() }

        // Without an item list, an empty list is used, so a contact whose items were never built
        // loses its addresses in the copy.
        val primaryEmails = emailItems.value?.let { items ->
            items.mapNotNull { emailItem ->
                val text = emailItem.email.value?.takeIf { it.isNotBlank() }
                text?.let { emailItem.contactEmailAddress.copy(emailAddress = it) }
            }.toUnmodifiableList()
        } ?: Collections.unmodifiableList(emptyList())

        val phoneNumbers = phoneItems.value?.let { items ->
            items.mapNotNull { phoneItem ->
                val text = phoneItem.phoneNumber.value?.takeIf { !it.isNullOrBlank() }
                text?.let { phoneItem.contactPhoneNumber.copy(phoneNumber = it) }
            }.toUnmodifiableList()
        } ?: Collections.unmodifiableList(emptyList())

        // Every other field is kept from the loaded contact, including its id, which saveContact
        // uses to choose create or update.
        return currentValue.copy(
            firstName = updatedFirstName,
            lastName = updatedLastName,
            notes = updatedNotes,
            contactPhoneNumbers = phoneNumbers,
            contactEmailAddresses = primaryEmails
        )
    }

    fun addContact(contact: AgentContactDetail, addToMls: Boolean) {
        HsAnalytics.track(AnalyticsEventFactory.create("Connect Contact Added"))
        HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___ADD_CONTACT, null)

        when {
            // refId is passed into the create input on every path.
            addToMls -> createMLSContact(contact.toCreateInput(refId))
            contact.isMatrixOrParagonSource() -> createMLSContact(contact.toCreateInput(refId))
            else -> createHSContact(contact.toCreateInput(refId))
        }
    }

    fun inviteContact(): LiveData<Event<LoadingStatus>> {
        val contact = buildEditedContact()

        if (contact != null) {
            when {
                // The same update as an edit, with invite set, and routed by source only; an
                // explicit MLS choice is not offered here.
                contact.isMatrixOrParagonSource() -> updateMLSContact(contact.toInput().copy(invite = Input.fromNullable(true)))
                else -> updateHSContact(contact.toInput().copy(invite = Input.fromNullable(true)))
            }
        }

        // Return the update's status to set up observer
        return updateResult()
    }

    /**
     * Handles FAB click by invoking either message or invite action depending on [fabMode]
     */
    fun onFabClicked() {
        // Nothing happens before the mode is known.
        val mode = fabMode.value ?: return
        when (mode) {
            FabMode.MESSAGE -> {
               // With no conversation loaded yet, a MESSAGE tap emits nothing.
               chatConversation.value?.let { chatOpenEvents.value = Event(it) }
            }
            FabMode.INVITE -> {
                inviteEvents.value = Event(true)
            }
            else -> {
                Timber.d("NONE")
            }
        }
    }

    fun getHasEmailItems(): LiveData<Boolean> = hasEmailItems
    fun getHasPhoneItems(): LiveData<Boolean> = hasPhoneItems

    fun getMlsAddedStatus(): LiveData<Boolean> = mlsAddedStatus
    fun getAddToMLSButtonText(): MediatorLiveData<String> = addToMLSButtonText
    fun getMlsRequiredHint(): LiveData<String> = mlsRequiredHint

    fun isEditable(): Boolean = editable

    fun getContact(): MediatorLiveData<AgentContactDetail?> = contact

    fun getSourceId(): String? {
        return sourceId
    }
    fun getContactReadyForView(): MediatorLiveData<AgentContactDetail?> = contactReadyForView

    /**
     * Emits one blank PhoneItem when the contact has no phone numbers, so the view always has a
     * row to edit.
     */
    fun LiveData<AgentContactDetail?>.phoneNumbersFrom(): LiveData<List<PhoneItem>> {
        return switchMap { detail ->
            // Fall back to a single empty phone when the contact has none
            (detail?.contactPhoneNumbers?.filterNotNull()?.map {
                phone ->
                PhoneItem(phone)
            }?.takeIf { it.isNotEmpty() }
                ?: listOf(PhoneItem(AgentContactDetail.ContactPhoneNumber.create()))).listLiveData()
        }
    }

    /**
     * Keeps the first item for each phone number and drops later repeats, reading the stored
     * number rather than the edit. Items without a number are never added to the set, so all of
     * them are kept. For example, numbers a, a, null, null give a, null, null; a null or empty
     * list gives one blank item.
     */
    fun LiveData<ObservableList<PhoneItem>?>.distinctFromPhones(): LiveData<List<PhoneItem>> {
        return switchMap {
            // Get the distinct phone numbers
            (it?.let {
                val distinctPhones = mutableSetOf<String>()
                val distinctPhoneItems: List<PhoneItem> = it.mapNotNull { phoneItem ->
                    val phone = phoneItem.contactPhoneNumber.phoneNumber
                    if (distinctPhones.contains(phone)) {
                        null
                    } else {
                        phone?.also { phoneString ->
                            distinctPhones.add(phoneString)
                        }
                        phoneItem
                    }
                }
                distinctPhoneItems.takeIf { list -> list.isNotEmpty() }
            } ?: listOf(PhoneItem(AgentContactDetail.ContactPhoneNumber.create()))).listLiveData()
        }
    }

    /**
     * Sends the contact update mutation and publishes its loading state
     */
    private suspend fun sendHSContactUpdate(contact: UpdateContactInput) {
        // The loading status is set on the main thread before the request, so updateResult
        // observers see Loading first and skip it.
        withContext(Dispatchers.Main) {
            loadingElement.setLoadingStatus("update_contact", Loading(true))

        }
        try {
            // The request time is only logged; it is not used elsewhere.
            val before = System.currentTimeMillis()
            val mutationResponse =
                client.mutate(UpdateContactMutation(contact)).toDeferred().await()
            val after = System.currentTimeMillis()
            Timber.d("Update Contact Time: " + (after - before))
            // Back on the main thread, since checkResult and the status setters write LiveData
            // values.
            withContext(Dispatchers.Main) {
                (mutationResponse.data?.updateContact)?.let {
                    val contactDetail = it.contact?.fragments?.agentContactDetail
                    checkResult(contactDetail, null, mutationResponse.errors)
                } ?: run {
                    // done loading
                    loadingElement.setLoadingStatus("update_contact", Loading(false))

                }
            }
        } catch (e: java.lang.Exception) {
            // An exception is turned into a generic error status; it does not propagate, so
            // callers continue after a failure.
            Timber.e(e)
            withContext(Dispatchers.Main) {
                loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR))
            }
        }
    }

    /**
     * Starts the contact update process for MLS by setting the UI to a loading state
     */
    private suspend fun showMlsContactLoading() {
        withContext(Dispatchers.Main) {
            loadingElement.setLoadingStatus("update_contact", Loading(true))
        }
    }

    /**
     * Handles any response from the mutation call to update an MLS member/contact
     */
    private suspend fun handleMlsContactResponse(mutationResponse: Response<UpdateContactForParagonMutation.Data>) {
        // switch back to main thread
        withContext(Dispatchers.Main) {
            (mutationResponse.data?.updateContact)?.let {
                // Unlike sendHSContactUpdate, the sync result is passed on, so checkResult uses
                // the success or error rules.
                val contactDetail = it.contact?.fragments?.agentContactDetail
                checkResult(contactDetail, it.syncResult?.fragments?.contactSyncResult,
                    mutationResponse.errors)
            } ?: run {
                // done loading
                loadingElement.setLoadingStatus("update_contact", Loading(false))

            }
        }
    }

    /** Detail load states, reported by [detailFor] under "contact_detail" **/
    internal fun startDetailLoad() = loadingElement.setLoadingStatusWithUI("contact_detail", Loading(true), LoadingUIElement.PROGRESS_BAR)
    /**
     * All three source variants report the same generic error under the load key.
     */
    internal fun reportParagonError() = reportContactError()
    internal fun reportMatrixError() = reportContactError()
    internal fun reportContactError() = loadingElement.setLoadingStatus("contact_detail", ErrorStatus(userMessage = UserMessage.GENERIC_ERROR))
    internal fun logParagonDetail() = logContactDetail()
    internal fun logMatrixDetail() = logContactDetail()
    /**
     * Ends the initial-load spinner without content; the contact itself arrives through
     * contactSource.
     */
    internal fun logContactDetail() = loadingElement.setLoadingStatus("contact_detail", Loading(false))

    /** Whether every email field is filled in, so another may be added **/
    val canAddEmail: LiveData<Boolean> = emailItems.switchMap { ContactValidityMapper().apply(it) }

    /** Whether every phone field is filled in, so another may be added **/
    val canAddPhoneNumber: LiveData<Boolean> = phoneItems.switchMap { RequiredFieldsMapper().apply(it) }

    /** The contact's photo, shown in the header **/
    fun getPhotoUrl(): LiveData<String?> = contact.map { it?.photoUrl }

    /**
     * The status of the running create or update, once it has one other than loading; the status an
     * earlier one left is not reported.
     */
    private fun updateResult(): LiveData<Event<LoadingStatus>> = MediatorLiveData<Event<LoadingStatus>>().apply {
        // Each status is reported once, though the map is sent again for every key's change.
        var reported: Event<LoadingStatus>? = loadingElement.value?.get("update_contact")
        // Identity comparison skips the event already present when this LiveData was created and
        // any map resend of the same event. For example, an old Content stays silent, a new
        // Loading(true) is recorded but not reported, and the following Content is reported once.
        addSource(loadingElement) { statusMap ->
            val event = statusMap["update_contact"]?.takeIf { it !== reported } ?: return@addSource
            reported = event
            event.peekContent().takeIf { it !is Loading }?.let { value = Event(it) }
        }
    }

    /**
     * Hides the contact: an update with hidden set, then its row leaves the local cache.
     */
    fun deleteContact(): LiveData<Event<LoadingStatus>> {
        // Only a contact with a server id can be hidden; otherwise no request is sent and the
        // returned LiveData waits with no event.
        val current = contact.value
        if (current?.id != null) {
            viewModelScope.launch {
                sendHSContactUpdate(current.toInput().copy(hidden = Input.fromNullable(true)))
                // Runs after sendHSContactUpdate returns, whatever its outcome, because that
                // method catches its own exceptions.
                BaseApplication.app.database.getContactDao().delete(current.id)
            }
        }
        return updateResult()
    }

    /**
     * Shows [contact] at once; with [persist] it is also saved, to the MLS as well.
     */
    fun updateContactDefaults(contact: AgentContactDetail, persist: Boolean) {
        // Without persist the contact is only shown, through the override stream; with it, the MLS
        // update runs and analytics record an edit.
        if (persist) saveContactChanges(contact, updateMls = true) else contactTrigger.value = contact
    }
}
