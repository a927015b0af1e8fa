/*
 * Retrofit service issuing GET /info/askforreview with the user's sentiment as the user_likes_app
 * query parameter, returning an unexecuted Call.
 */
package com.aldevex.di.network

import com.aldevex.db.network.coroutines.AskForReviewResponse
import com.aldevex.viewmodel.UserLikesAppSentiment
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AskForReviewApi {
  @GET("/info/askforreview")
  fun askForReview(@Query("user_likes_app") userLikesApp: UserLikesAppSentiment): Call<AskForReviewResponse>
}
