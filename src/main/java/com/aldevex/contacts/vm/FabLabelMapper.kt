/*
 * Maps the floating action button mode to the string resource id of its label, and NONE yields
 * null because FabVisibilityMapper hides the button then.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.StringResources2

class FabLabelMapper : Function<ContactDetailViewModel.FabMode, Int?> {
    override fun apply(mode: ContactDetailViewModel.FabMode) =
        when (mode) {
            ContactDetailViewModel.FabMode.MESSAGE -> StringResources2.contacts_detail_send_message
            ContactDetailViewModel.FabMode.INVITE -> StringResources2.contacts_detail_invite
            ContactDetailViewModel.FabMode.NONE -> null
        }
}
