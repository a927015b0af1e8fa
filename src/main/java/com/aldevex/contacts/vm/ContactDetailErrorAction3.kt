/*
 * Reports failure for the "contact_detail" loading entry, carrying the generic error message.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.UserMessage

class ContactDetailErrorAction3(
    private val thisOnMain: LiveDataScope<*>?,
    private val outer: ContactDetailSwitchMapAction
) {
    suspend operator fun invoke() {
        val it = thisOnMain
        // Unlike the content actions, this call uses setLoadingStatus without a UI element.
        outer.viewModel.loadingElement.setLoadingStatus("contact_detail", ErrorStatus(userMessage = UserMessage.GENERIC_ERROR))
    }
}
