/*
 * Chooses the drawable for each FabMode: a message icon for MESSAGE, a person-add icon for INVITE,
 * and null for NONE.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.DrawableResources
import com.aldevex.contacts.vm.ContactDetailViewModel.FabMode

class FabIconMapper : Function<FabMode, Int?> {
    override fun apply(mode: FabMode): Int? {
        return when (mode) {
            FabMode.MESSAGE -> DrawableResources.ic_message
            FabMode.INVITE -> DrawableResources.ic_person_add_black_24dp
            FabMode.NONE -> null
        }
    }
}
