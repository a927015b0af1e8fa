/*
 * Suspends while the view model writes the stored contact detail into the local database.
 */
package com.aldevex.contacts.vm

import com.aldevex.fragment.AgentContactDetail

class CheckResultSaver2(
    private val detail: AgentContactDetail,
    private val viewModel: ContactDetailViewModel,
    private val updatedContact: AgentContactDetail
) {
    suspend fun run() {
        viewModel.saveToLocalDB(detail)
    }
}
