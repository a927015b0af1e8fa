/*
 * Asks the backend, on the IO dispatcher, whether to request a review for the given sentiment, and
 * returns the parsed response body.
 */
package com.aldevex.db.network.coroutines

import com.aldevex.di.network.NetworkModule
import com.aldevex.viewmodel.UserLikesAppSentiment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun checkReview(
        networkService: NetworkModule,
        sentiment: UserLikesAppSentiment
): AskForReviewResponse? = coroutineScope {
    withContext(Dispatchers.IO) {
        val call = networkService.api.askForReview(sentiment)
        // Any exception from the blocking call is logged and turned into null; a response without
        // a body also gives null.
        try {
            val response = call.execute()
            response.body()
        } catch (error: Exception) {
            Timber.e(error)
            null
        }
    }
}
