/*
 * Puts the "contact_detail" entry into the loading state through the outer action's view model,
 * with the progress bar as its UI element.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.LoadingUIElement

class ContactDetailLoadingAction(
    private val thisOnMain: LiveDataScope<*>?,
    private val outer: ContactDetailSwitchMapAction
) {
    suspend operator fun invoke() {
        val liveData = thisOnMain

        outer.viewModel.loadingElement.setLoadingStatusWithUI("contact_detail", Loading(true), LoadingUIElement.PROGRESS_BAR)
    }
}
