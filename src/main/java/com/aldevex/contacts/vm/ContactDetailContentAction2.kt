/*
 * Sets the "contact_detail" loading entry to content through the outer action's view model, with
 * the progress bar as its UI element.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.LoadingUIElement

class ContactDetailContentAction2(
    private val thisOnMain: LiveDataScope<*>?,
    private val outer: ContactDetailSwitchMapAction,
    private val liveData: LiveDataScope<*>
) {
    suspend operator fun invoke() {
        val it = thisOnMain
        // The nullable scope itself is the wrapped payload.
        outer.viewModel.loadingElement.setLoadingStatusWithUI("contact_detail", Content(it), LoadingUIElement.PROGRESS_BAR)
    }
}
