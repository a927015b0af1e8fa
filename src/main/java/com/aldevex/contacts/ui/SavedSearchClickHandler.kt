/*
 * Branches on isMLS. A search that is not MLS opens the map directly from its refId. An MLS search
 * first checks authentication, then marks loading and fetches result uids with an Apollo query
 * built from the contact, the search and the stored credentials. The marking extensions then open
 * the results or record the error.
 */
package com.aldevex.contacts.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.airbnb.epoxy.EpoxyController
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.MatrixContactSavedSearchByIDQuery
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.contacts.convert.isMLS
import com.aldevex.ui.epoxy.TextIconItem
import com.aldevex.util.openSavedSearchMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Click listener for a saved-search row. An MLS search launches a new query in the fragment's
 * lifecycle scope on each click; any other search opens its map.
 */
internal class SavedSearchClickHandler(
    internal val savedSearch: AgentContactDetail.SavedSearch,
    internal val outer: ContactDetailItemsBuilder,
    private val controller: EpoxyController
) : (View, TextIconItem) -> Unit {
    override fun invoke(view: View, listing: TextIconItem) {
        if (!savedSearch.isMLS) {
            // A null refId makes the click do nothing.
            savedSearch.refId?.let { openSavedSearchMap(outer.fragment, it, savedSearch.name) }
            return
        }
        val fragment = outer.fragment
        // The query runs on the IO dispatcher; UI updates switch to the main dispatcher
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A fragment with no context ends the coroutine before any loading status is set.
                val uiContext = fragment.context ?: return@launch
                val fragmentManager = fragment.childFragmentManager
                // A failed authentication check returns before markSaving, so the loading status
                // is left unchanged.
                if (!MlsAuthenticationUtil.checkMLSAuthentication(uiContext, fragmentManager)) {
                    return@launch
                } else {
                    withContext(Dispatchers.Main) {
                        markSaving()
                    }
                    val client = fragment.client
                    // A null in any of these values ends the coroutine without calling markSaved
                    // or markFailed.
                    val contactId = outer.contact.id ?: return@launch
                    val sourceType = savedSearch.sourceType ?: return@launch
                    val savedSearchID = savedSearch.refId ?: return@launch
                    val user = MlsAuthenticationUtil.getCredentials().username ?: return@launch
                    val password = MlsAuthenticationUtil.getCredentials().password ?: return@launch
                    val query = MatrixContactSavedSearchByIDQuery(
                        contactId,
                        sourceType,
                        savedSearchID,
                        user,
                        password
                    )
                    val apolloCall = client.query(query)
                    // Suspends this IO coroutine until the response arrives, and a failed call
                    // throws into the catch below.
                    val apolloResponse = apolloCall.toDeferred().await()
                    val queryResponseData = apolloResponse.data
                    val searchData = queryResponseData?.contactSavedSearch
                    // Null data, a null list or a null uid gives null or drops that entry. A null
                    // result is passed on as is.
                    val uids = searchData?.list?.mapNotNull {
                        it?.uid
                    }
                    withContext(Dispatchers.Main) {
                        markSaved(uids)
                    }
                }
            } catch (exception: Exception) {
                // Exceptions thrown anywhere in the try, the authentication check included, are
                // reported on the main dispatcher.
                withContext(Dispatchers.Main) {
                    markFailed(exception)
                }
                Timber.e(exception)
            }
        }
    }
}
