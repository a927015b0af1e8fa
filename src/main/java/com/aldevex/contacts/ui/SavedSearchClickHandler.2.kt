package com.aldevex.contacts.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.airbnb.epoxy.EpoxyController
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.MatrixContactSavedSearchByIDQuery
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.ui.epoxy.TextIconItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Click listener for a saved-search row; each click launches a new query in the fragment's
 * lifecycle scope.
 */
class SavedSearchClickHandler(
    private val savedSearch: AgentContactDetail.SavedSearch2,
    private val parent: BuildRecyclerViewLambda,
    private val controller: EpoxyController
) : (View, TextIconItem) -> Unit {
    override fun invoke(view: View, listing: TextIconItem) {
        val fragment = parent.fragment
        // The query runs on the IO dispatcher; UI updates switch to the main dispatcher
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A fragment with no context ends the click with no UI change.
                val uiContext = fragment.context ?: return@launch
                val fragmentManager = fragment.childFragmentManager
                if (!MlsAuthenticationUtil.checkMLSAuthentication(uiContext, fragmentManager)) {
                    return@launch
                } else {
                    withContext(Dispatchers.Main) {
                        controller.prepareSavedSearchQuery(this)
                    }
                    val client = fragment.apolloClient()
                    // Any missing id, source type, ref id or credential ends the launch after the
                    // prepare step, with no results or error shown.
                    val contactId = parent.contact.id ?: return@launch
                    val sourceType = savedSearch.sourceType ?: return@launch
                    val savedSearchID = savedSearch.refId ?: return@launch
                    val user = fragment.mlsCredentials().userName() ?: return@launch
                    val password = fragment.mlsCredentials().password() ?: return@launch
                    val query = MatrixContactSavedSearchByIDQuery(
                        contactId,
                        sourceType,
                        savedSearchID,
                        user,
                        password
                    )
                    val apolloCall = client.query(query)
                    val apolloResponse = apolloCall.toDeferred().await()
                    val queryResponseData = apolloResponse.data()
                    val searchData = queryResponseData?.contactSavedSearch
                    // Null entries and entries without a uid are dropped; uids stays null when the
                    // response has no data or list.
                    val uids = searchData?.list?.mapNotNull {
                        it?.uid
                    }
                    withContext(Dispatchers.Main) {
                        controller.showSavedSearchResults(
                            this,
                            uids
                        )
                    }
                }
            } catch (exception: Exception) {
                // Any exception, including a failed query, is shown on the main dispatcher, then
                // logged.
                withContext(Dispatchers.Main) {
                    controller.showSavedSearchError(
                        this,
                        exception
                    )
                }
                Timber.e(exception)
            }
        }
    }
}
