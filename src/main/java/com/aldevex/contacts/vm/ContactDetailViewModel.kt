package com.aldevex.contacts.vm

import androidx.databinding.l
import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.UpdateContactForParagonMutation
import com.aldevex.UpdateContactMutation
import com.aldevex.contacts.convert.createPhone
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.type.UpdateContactInput
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.UserMessage
import dev.jaldalix.ktx.listlivedata.listLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactDetailViewModel
{

    class PhoneItem(
        val contactPhoneNumber: AgentContactDetail.ContactPhoneNumber) 
    fun LiveData<AgentContactDetail?>.phoneNumbersFrom(): LiveData<List<PhoneItem>> {
        /**
         * A null detail, a missing list or only null entries also yield one blank phone.
         */
        return switchMap { detail ->
            // Fall back to a single empty phone when the contact has none
            (detail?.contactPhoneNumbers?.filterNotNull()?.map {
                phone ->
                PhoneItem(phone)
            }?.takeIf { it.isNotEmpty() }
                ?: listOf(PhoneItem(AgentContactDetail.ContactPhoneNumber.createPhone()))).listLiveData()
        }
    }

    fun LiveData<l<PhoneItem>?>.distinctFromPhones(): LiveData<List<PhoneItem>> {
        return switchMap {
            // Get the distinct phone numbers
            (it?.let {
                val distinctPhones = mutableSetOf<String>()
                val distinctPhoneItems: List<PhoneItem> = it.mapNotNull { phoneItem ->
                    val phone = phoneItem.contactPhoneNumber.phoneNumber
                    if (distinctPhones.contains(phone)) {
                        null
                    } else {
                        // A null number is never added to the set, so every item without a number
                        // is kept, while repeated numbers keep only their first item.
                        phone?.also { phoneString ->
                            distinctPhones.add(phoneString)
                        }
                        phoneItem
                    }
                }
                // An empty result falls through to the single blank phone, so the list is never
                // empty.
                distinctPhoneItems.takeIf { list -> list.isNotEmpty() }
            } ?: listOf(PhoneItem(AgentContactDetail.ContactPhoneNumber.createPhone()))).listLiveData()
        }
    }

    /**
     * Sends the contact update mutation and publishes its loading state
     */
    suspend fun updateHSContact(contact: UpdateContactInput) {
        // The loading flag goes up on the main thread before the network call, because the status
        // is observed by the UI.
        withContext(Dispatchers.Main) {
            loadingElement.setStatus("update_contact", Loading(true))

        }
        try {
            // Logs round-trip time in milliseconds, for example 1200 to 1450 gives 250.
            val before = System.currentTimeMillis()
            val mutationResponse =
                client.mutate(UpdateContactMutation(contact)).toDeferred().await()
            val after = System.currentTimeMillis()
            j.a.a.g("Update Contact Time: " + (after - before))
            withContext(Dispatchers.Main) {
                (mutationResponse.data?.updateContact)?.let {
                    val contactDetail = it.contact?.fragments?.agentContactDetail
                    // This path has no sync result, so null is passed in its place.
                    handleSyncResult(contactDetail, null, mutationResponse.errors)
                } ?: run {
                    // done loading
                    loadingElement.setStatus("update_contact", Loading(false))

                }
            }
        } catch (e: java.lang.Exception) {
            j.a.a.e(e)
            withContext(Dispatchers.Main) {
                // The error status replaces the loading status under the same "update_contact"
                // key.
                loadingElement.setStatus("update_contact", ErrorStatus(e, UserMessage.UPDATE_CONTACT_FAILED))
            }
        }
    }

    /**
     * Starts the contact update process for MLS by setting the UI to a loading state
     */
    private suspend fun showMlsContactLoading() {
        withContext(Dispatchers.Main) {
            loadingElement.setStatus("update_contact", Loading(true))
        }
    }

    /**
     * Handles any response from the mutation call to update an MLS member/contact
     */
    private suspend fun handleMlsContactResponse(mutationResponse: Response<UpdateContactForParagonMutation.Data>) {
        // switch back to main thread
        withContext(Dispatchers.Main) {
            (mutationResponse.data?.updateContact)?.let {
                val contactDetail = it.contact?.fragments?.agentContactDetail
                // Unlike the plain update, this passes the sync result from the response.
                handleSyncResult(contactDetail, it.syncResult?.fragments?.contactSyncResult,
                    mutationResponse.errors)
            } ?: run {
                // done loading
                loadingElement.setStatus("update_contact", Loading(false))

            }
        }
    }

}
