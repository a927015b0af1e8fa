/*
 * Acts as a three-argument combine function that passes the contact detail through only when the
 * phone and email observable fields are also present, and returns null otherwise.
 */
package com.aldevex.contacts.vm

import androidx.databinding.ObservableField
import com.aldevex.fragment.AgentContactDetail

object ContactReadyChecker :
    Function3<AgentContactDetail?, ObservableField<ContactDetailViewModel.PhoneItem>?, ObservableField<ContactDetailViewModel.EmailItem>?, AgentContactDetail?> {

    override fun invoke(
        summary: AgentContactDetail?,
        isPhoneLoaded: ObservableField<ContactDetailViewModel.PhoneItem>?,
        isEmailLoaded: ObservableField<ContactDetailViewModel.EmailItem>?
    ): AgentContactDetail? {
        // Only whether each field object is null is checked, so an ObservableField holding no
        // value still counts as present.
        return if (summary == null || isPhoneLoaded == null || isEmailLoaded == null) {
            null
        } else {
            summary
        }
    }
}
