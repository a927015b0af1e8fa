/*
 * Loads a contact's detail as LiveData that is rebuilt each time the MLS credentials value
 * changes. For each credentials value, a coroutine on the IO dispatcher reads the source id,
 * signals that loading has started, and then runs one of three GraphQL queries in order of
 * precedence: Paragon, then Matrix, then the plain contact query. The chosen query's agent detail
 * fragment is emitted. Its matching log or error callback on the view model runs on the main
 * dispatcher. A response with errors or a thrown exception ends the block without emitting a
 * detail.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.liveData
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.DetailForContactIdQuery
import com.aldevex.DetailForMatrixContactIdQuery
import com.aldevex.DetailForParagonContactIdQuery
import com.aldevex.config.isMatrixApiConfigured
import com.aldevex.config.isParagonApiEnabled
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.security.util.MlsCredentials
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * switchMap gives observers only the LiveData built for the latest credentials value, so any
 * change to the credentials starts a new lookup that uses them.
 */
internal fun ContactDetailViewModel.detailFor(mlsCredentials: LiveData<MlsCredentials>): LiveData<AgentContactDetail?> =
    mlsCredentials.switchMap { credentials ->
        liveData<AgentContactDetail?>(Dispatchers.IO) {
            val id = getSourceId()
            // A null id stops the block before startDetailLoad or any query runs, so observers get
            // a placeholder detail with an empty string and empty lists instead of null.
            if (id == null) {
                // Without a contact id there is nothing to query; emit an empty detail
                emit(
                    AgentContactDetail(
                        "",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        emptyList(),
                        emptyList(),
                        emptyList(),
                        emptyList(),
                        emptyList()
                    )
                )
                return@liveData
            }

            // The block runs on IO, so every view model callback is switched to the main
            // dispatcher before it is invoked.
            withContext(Dispatchers.Main) {
                startDetailLoad()
            }

            try {
                // Precedence example: with credentials present and both the Paragon flag and the
                // Matrix configuration on, only Paragon is queried. Without credentials, the plain
                // query runs whatever the flags are.
                if (isParagonApiEnabled() && credentials.hasCredentials()) {
                    // Try Paragon first if enabled and we have credentials
                    val paragonContactDetailQueryResponse = client.query(
                        DetailForParagonContactIdQuery(
                            id,
                            Input.fromNullable(credentials.username),
                            Input.fromNullable(credentials.password),
                        )
                    ).toDeferred().await()

                    if (paragonContactDetailQueryResponse.hasErrors()) {
                        withContext(Dispatchers.Main) {
                            reportParagonError()
                        }
                        return@liveData // Exit coroutine on error
                    } else {
                        // If data, contact or fragments is missing, this is null, and that null is
                        // emitted as the detail.
                        val contactDetail = paragonContactDetailQueryResponse.data?.contact?.fragments?.agentContactDetail
                        emit(contactDetail)
                        withContext(Dispatchers.Main) {
                            logParagonDetail()
                        }
                    }
                } else if(isMatrixApiConfigured() && credentials.hasCredentials()) {
                    // This branch also needs credentials, so it runs only when Paragon is
                    // disabled. It sends the same id, username and password as the Paragon query.
                    val matrixContactDetailQueryResponse = client.query(
                        DetailForMatrixContactIdQuery(
                            id,
                            Input.fromNullable(credentials.username),
                            Input.fromNullable(credentials.password),
                        )
                    ).toDeferred().await()
                    if (matrixContactDetailQueryResponse.hasErrors()) {
                        withContext(Dispatchers.Main) {
                            reportMatrixError()
                        }
                        return@liveData
                    } else {
                        // As with Paragon, a response without errors can still emit null if any
                        // nested level is absent.
                        val contactDetail = matrixContactDetailQueryResponse.data?.contact?.fragments?.agentContactDetail
                        emit(contactDetail)
                        withContext(Dispatchers.Main) {
                            logMatrixDetail()
                        }
                    }
                } else {
                    // No Paragon or Matrix credentials available => use the standard contact query
                    val matrixContactDetailQueryResponse = client.query(
                        DetailForContactIdQuery(
                            id
                        )
                    ).toDeferred().await()
                    if (matrixContactDetailQueryResponse.hasErrors()) {
                        withContext(Dispatchers.Main) {
                            reportContactError()
                        }
                        return@liveData // Exit coroutine on error
                    } else {
                        val contactDetail = matrixContactDetailQueryResponse.data?.contact?.fragments?.agentContactDetail
                        emit(contactDetail)
                        withContext(Dispatchers.Main) {
                            logContactDetail()
                        }
                    }
                }
            } catch (e: Exception) {
                // A thrown failure is logged and reported through the error callback of the query
                // that was chosen. Nothing is emitted.
                Timber.e(e)
                withContext(Dispatchers.Main) {
                    // The conditions are checked again in the same order as the branch selection,
                    // so the error callback matches the flags and credentials as they read at this
                    // moment.
                    if (isParagonApiEnabled() && credentials.hasCredentials()) {
                        reportParagonError()
                    } else if (isMatrixApiConfigured() && credentials.hasCredentials()) {
                        reportMatrixError()
                    } else {
                        reportContactError()
                    }
                }
            }
        }
    }
