/*
 * Pages contacts for the stored agent from a GraphQL backend into the local Room database,
 * reporting progress under the "contacts_list" key. downloadContacts drives the loop, calling
 * loadPage with the cursor that the previous page returned until no cursor comes back or a page
 * fails. loadPage picks one of three queries. It uses the Matrix or Paragon variant only when
 * syncMLS is true, that API is on and both MLS credentials exist. saveToLocalDB stores each page.
 * The isDownloading flag is shared state, and resetAndDownloadContacts clears it before starting
 * over.
 */
package com.aldevex.contacts.network

import androidx.lifecycle.MutableLiveData
import androidx.room.withTransaction
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.BaseApplication
import com.aldevex.ContactsForAgentIdQuery
import com.aldevex.ContactsForMatrixAgentIdQuery
import com.aldevex.ContactsForParagonAgentIdQuery
import com.aldevex.config.isMatrixApiConfigured
import com.aldevex.config.isParagonApiEnabled
import com.aldevex.contacts.dao.Contact
import com.aldevex.db.local.AppDatabase
import com.aldevex.fragment.AgentContact
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.LoadingStatus
import com.aldevex.util.loading.LoadingStatusLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * syncMLS is read and cleared by loadPage, and status updates to loading are sent on the main
 * thread.
 */
class ContactsDownloader(
    private val database: AppDatabase,
    private val  client: ApolloClient,
    private val syncMLS: MutableLiveData<Boolean>,
    val loading: LoadingStatusLiveData) {

    /**
     * Read from preferences on first use and then kept for the life of this instance, so a later
     * change to the stored agent id is not seen here.
     */
    private val agentId by lazy {
        BaseApplication.preferences.getString("agentId", null)
    }

    /**
     * Fetched once, and the username and password below both come from this single credentials
     * object.
     */
    private val mlsCredentials by lazy {
        MlsAuthenticationUtil.getCredentials()
    }

    private val mlsUsername by lazy {
        mlsCredentials.username
    }

    private val mlsPassword by lazy {
        mlsCredentials.password
    }

    /**
     * Set by downloadContacts and cleared only in resetAndDownloadContacts. While it is true,
     * downloadContacts returns without doing anything.
     */
    private var isDownloading = false
    /**
     * Load ContactsForAgentIdQuery.list from backend and load to db
     */
    suspend fun downloadContacts() {
        if(isDownloading) {
            return
        }
        isDownloading = true

        withContext(Dispatchers.Main){ loading.setLoadingStatus("contacts_list", Loading(true)) }

        // A null cursor asks for the first page.
        var nextToken: String? = null
        do {
            val status = loadPage(nextToken)
            when(status) {
                is Content<*> -> {
                    // A Content whose content is null or not a String ends the loop. For example,
                    // pages returning "c1", then "c2", then null make three loadPage calls.
                    nextToken = status.content as? String
                }
                is ErrorStatus -> {
                    // A failed page ends the paging, so it is not requested again and again.
                    withContext(Dispatchers.Main){ loading.setLoadingStatus("contacts_list", status)}
                    nextToken = null
                }
                else -> nextToken = null
            }
        } while(nextToken != null)

        // Sent after the loop, whether it ended on the last page or on an error.
        withContext(Dispatchers.Main) {
            loading.setLoadingStatus("contacts_list", Loading(false))
        }
    }

    /// Load one page of contacts from backend into db and return the next page token
    suspend fun loadPage(nextToken: String?): LoadingStatus {
        try {
            // When both Matrix and Paragon are available, the Matrix branch is taken.
            if(syncMLS.value?:false && isMatrixApiConfigured() && mlsUsername != null && mlsPassword != null) {
                // Handle matrix case
                withContext(Dispatchers.Main) { syncMLS.value =false }
                // syncMLS has already been cleared above, so a missing agent id still uses up the
                // sync request.
                val agentIdNonNull = agentId?: return ErrorStatus(Throwable("Missing agent id"))

                val query = ContactsForMatrixAgentIdQuery(
                    agentId = agentIdNonNull,
                    cursor = Input.fromNullable(nextToken),
                    matrixUsername = Input.fromNullable(mlsUsername),
                    matrixPassword = Input.fromNullable(mlsPassword)
                )
                // The query runs on the IO dispatcher, and toDeferred().await() suspends until the
                // response arrives.
                val response = withContext(Dispatchers.IO) {
                    client.query(query).toDeferred().await()
                }

                var nextPageToken: String? = null
                // A cursor is returned only when the server reports another page. An endCursor
                // that is not a String also yields null and ends paging.
                if(response.data?.agent?.contacts?.pageInfo?.hasNextPage == true) {
                    nextPageToken = response.data?.agent?.contacts?.pageInfo?.endCursor as? String
                }


                // Null entries and entries without the AgentContact fragment are dropped, and a
                // missing list saves an empty list.
                val contacts = response.data?.agent?.contacts?.list?.mapNotNull { it?.fragments?.agentContact } ?: listOf()
                saveToLocalDB(contacts )
                // Because syncMLS was cleared, the next loadPage call with this cursor goes to the
                // plain query unless syncMLS is set again in between.
                return Content(nextPageToken)
            } else if(syncMLS.value?:false && isParagonApiEnabled() && mlsUsername != null && mlsPassword != null) {
                // handle paragon case
                withContext(Dispatchers.Main) { syncMLS.value =false }
                val agentIdNonNull = agentId?: return ErrorStatus(Throwable("Missing agent id"))
                val query = ContactsForParagonAgentIdQuery(
                    agentId = agentIdNonNull,
                    cursor = Input.fromNullable(nextToken),
                    paragonUsername = Input.fromNullable(mlsUsername),
                    paragonPassword = Input.fromNullable(mlsPassword)
                )

                val response = withContext(Dispatchers.IO) {
                    client.query(query).toDeferred().await()
                }

                var nextPageToken: String? = null
                if(response.data?.agent?.contacts?.pageInfo?.hasNextPage == true) {
                    nextPageToken = response.data?.agent?.contacts?.pageInfo?.endCursor as? String
                }


                val contacts = response.data?.agent?.contacts?.list?.mapNotNull { it?.fragments?.agentContact } ?: listOf()
                saveToLocalDB(contacts )
                return Content(nextPageToken)
            } else {
                // Used when syncMLS is not true, when an MLS credential is null, or when neither
                // API is on.
                val agentIdNonNull =  agentId?: return ErrorStatus(Throwable("Missing agent id"))

                val query = ContactsForAgentIdQuery(
                    agentId = agentIdNonNull,
                    cursor = Input.fromNullable(nextToken)
                )

                val response = withContext(Dispatchers.IO) {
                    client.query(query).toDeferred().await()
                }

                var nextPageToken: String? = null
                if(response.data?.agent?.contacts?.pageInfo?.hasNextPage == true) {
                    nextPageToken = response.data?.agent?.contacts?.pageInfo?.endCursor as? String
                }

                val contacts = response.data?.agent?.contacts?.list?.filterNotNull()?.mapNotNull{ it.fragments?.agentContact }?: listOf()
                saveToLocalDB(contacts)
                return Content(nextPageToken)
            }
        } catch (e: Exception) {
            // Any exception from querying or saving becomes an ErrorStatus, which ends paging in
            // downloadContacts.
            Timber.e(e)
            return ErrorStatus(e)
        }
    }


    /**
     * Reset the downloading flag and reload the list of contacts from backend
     */
    suspend fun resetAndDownloadContacts() {
        // Clearing the flag first lets the download start even if an earlier call left the flag
        // set.
        isDownloading = false

        downloadContacts( )
    }

    /**
     * load a list of contacts to local db
     */
    internal suspend fun saveToLocalDB(contacts: List<AgentContact>) {
        // There is one transaction per page, so a page's contacts are written together or not at
        // all.
        database.withTransaction {
            val contactObjects = contacts.map{ Contact(it) }
            database.getContactDao().insertAll(contactObjects)
        }
    }

}
