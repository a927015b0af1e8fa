/*
 * Waits the outer action's delay, then sets a new photo URL on the current contact detail through
 * the view model, with persist = false.
 */
package com.aldevex.contacts.vm

import com.aldevex.fragment.AgentContactDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ContactDetailMapUpdateAction(
    private val outer: ContactDetailMapAction,
    private val value: Any?
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Default) {
            // Only the wait runs on the default dispatcher; the lines below run back in the
            // caller's context.
            delay(outer.delayMillis)
        }

        // The detail is read after the delay, so its newest value is used; either cast throws on
        // another type.
        val detail = outer.contactDetail.value as AgentContactDetail?
        val s = value as String?

        if (detail?.id != null) {
            outer.viewModel.updateContactDefaults(detail.copy(photoUrl = s), persist = false)
        }
    }
}
