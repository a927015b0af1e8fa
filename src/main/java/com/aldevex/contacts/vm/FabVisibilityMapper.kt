/*
 * Hides the button only for NONE, while a null mode, MESSAGE and INVITE keep it visible.
 */
package com.aldevex.contacts.vm

import android.view.View
import androidx.arch.core.util.Function

class FabVisibilityMapper : Function<ContactDetailViewModel.FabMode?, Int> {
    override fun apply(mode: ContactDetailViewModel.FabMode?): Int =
        if (mode == ContactDetailViewModel.FabMode.NONE) View.GONE else View.VISIBLE
}
