/*
 * Sets the view model's update_contact loading status to true, the same key ContactUpdateFinished
 * clears.
 */
package com.aldevex.contacts.vm

import com.aldevex.util.loading.Loading

class ContactUpdateStarted(
    private val bound: Any?,
    private val viewModel: ContactDetailViewModel
) {
    fun run() {
        viewModel.loadingElement.setLoadingStatus(
            "update_contact",
            Loading(true)
        )
    }
}
