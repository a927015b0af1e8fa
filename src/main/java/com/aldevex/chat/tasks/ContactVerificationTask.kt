/*
 * Runs the contact check on a worker thread and passes the verdicts to the listener on the main
 * thread.
 */
package com.aldevex.chat.tasks

import android.os.AsyncTask
import com.aldevex.chat.ChatManager
import com.aldevex.chat.models.ChatParticipant
import com.aldevex.chat.models.ContactVerification

/**
 * Asks the chat server whether the names given for the participants' numbers are right. A failed
 * check answers OK for every number with the name given, so the user is not held up.
 */
class ContactVerificationTask(
    private val participants: List<ChatParticipant>,
    private val listener: Listener
) : AsyncTask<Void, Void, List<ContactVerification>>() {

    interface Listener {
        fun onVerified(verifications: List<ContactVerification>)
    }

    override fun doInBackground(vararg params: Void?): List<ContactVerification> {
        val result = ChatManager.getInstance().verifyContacts(participants)
        // When no data comes back, error or not, there is one OK verdict per participant, in input
        // order, carrying the number and name given. An empty participant list gives an empty
        // list.
        return result.data ?: participants.map {
            ContactVerification(it.phoneNumber, it.fullName, ContactVerification.VerificationStatus.OK)
        }
    }

    override fun onPostExecute(verifications: List<ContactVerification>) {
        listener.onVerified(verifications)
    }
}
