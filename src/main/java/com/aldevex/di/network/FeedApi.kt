/*
 * Retrofit service that posts a FeedRequest as the JSON body to /load and returns a Call yielding
 * a FeedResponse.
 */
package com.aldevex.di.network

import com.aldevex.activityfeed.models.FeedRequest
import com.aldevex.activityfeed.models.FeedResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface FeedApi {
  @Headers("Accept: */*", "Content-Type: application/json")
  @POST("/load")
  fun loadFeed(@Body request: FeedRequest): Call<FeedResponse>
}
