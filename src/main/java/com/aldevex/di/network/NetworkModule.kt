/*
 * Builds the app's networking stack: OkHttp clients that each add request headers through one of
 * three interceptors, Retrofit instances that decode JSON with the shared lenient jsonConfig, the
 * two Retrofit services and an Apollo GraphQL client. The pieces compose in order: a client from a
 * create*Client method goes into createRetrofit (feed base URL) or createGsonRetrofit (main base
 * URL), that Retrofit goes into createApi or createFeedApi, and withServices stores the resulting
 * services here. The interceptors read AppConfig headers and the api_token preference on every
 * request, so a changed token applies without rebuilding clients.
 */
package com.aldevex.di.network

import android.content.Context
import com.apollographql.apollo.ApolloClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.config.AppConfig
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import timber.log.Timber
import java.util.concurrent.TimeUnit

class NetworkModule {
  companion object {
    /**
     * Shared by both Retrofit builders; unknown response keys are skipped instead of failing
     * decoding, and lenient mode accepts loosely formed JSON such as unquoted strings.
     */
    val jsonConfig = Json {
      ignoreUnknownKeys = true
      isLenient = true
    }
  }

  /**
   * Both URLs are read once when the module is constructed, so Retrofit instances built later from
   * this object keep those values.
   */
  private val baseUrl = BaseApplication.getBaseUrl()
  private val feedBaseUrl = BaseApplication.getSearchServiceLazy()

  /**
   * Unset until withServices runs; reading api or feedApi before that throws
   * UninitializedPropertyAccessException.
   */
  lateinit var api: AskForReviewApi

  lateinit var feedApi: FeedApi


  fun createApi(retrofit: Retrofit): AskForReviewApi = retrofit.create(AskForReviewApi::class.java)

  fun createApiClient(): OkHttpClient = OkHttpClient.Builder().apply {
    // All three clients use the same 20-second connect, read and write timeouts.
    connectTimeout(20, TimeUnit.SECONDS)
    readTimeout(20, TimeUnit.SECONDS)
    writeTimeout(20, TimeUnit.SECONDS)
    // Added before the logging interceptor, so OkHttp runs it first and the logged request already
    // carries the key and config headers.
    addInterceptor(ApiKeyInterceptor())
    // Body-level logging prints full headers and bodies, so it is attached only when
    // getDebuggableLazy() is true.
    if (BaseApplication.getDebuggableLazy()) {
      val logging = HttpLoggingInterceptor()
      logging.level = HttpLoggingInterceptor.Level.BODY
      addInterceptor(logging)
    }
  }.build()

  fun createFeedClient(): OkHttpClient = OkHttpClient.Builder().apply {
    connectTimeout(20, TimeUnit.SECONDS)
    readTimeout(20, TimeUnit.SECONDS)
    writeTimeout(20, TimeUnit.SECONDS)
    // Unlike createApiClient, adds only the AppConfig headers and no stored token.
    addInterceptor(HeaderInterceptor())
    if (BaseApplication.getDebuggableLazy()) {
      val logging = HttpLoggingInterceptor()
      logging.level = HttpLoggingInterceptor.Level.BODY
      addInterceptor(logging)
    }
  }.build()

  fun createFeedApi(retrofit: Retrofit): FeedApi = retrofit.create(FeedApi::class.java)

  /**
   * Rooted at feedBaseUrl; because both service paths start with "/", Retrofit resolves them from
   * the host root and drops any path in the base URL.
   */
  fun createRetrofit(okHttpClient: OkHttpClient): Retrofit {
    val converterFactory = jsonConfig.asConverterFactory("application/json".toMediaType())
    return Retrofit.Builder().apply {
      baseUrl(feedBaseUrl)
      addConverterFactory(converterFactory)
      client(okHttpClient)
    }.build()
  }

  fun createAuthClient(): OkHttpClient = OkHttpClient.Builder().apply {
    connectTimeout(20, TimeUnit.SECONDS)
    readTimeout(20, TimeUnit.SECONDS)
    writeTimeout(20, TimeUnit.SECONDS)
    // Sends the stored token as a bearer Authorization header rather than as Api-key.
    addInterceptor(BearerTokenInterceptor())
    if (BaseApplication.getDebuggableLazy()) {
      val logging = HttpLoggingInterceptor()
      logging.level = HttpLoggingInterceptor.Level.BODY
      addInterceptor(logging)
    }
  }.build()

  /**
   * Accepts lenient input and writes null fields explicitly instead of omitting them.
   */
  fun createGson(): Gson {
    val builder = GsonBuilder()
    builder.setLenient()
    builder.serializeNulls()
    return builder.create()
  }

  /**
   * Same JSON converter as createRetrofit, but rooted at baseUrl instead of the feed URL.
   */
  fun createGsonRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
    return Retrofit.Builder().apply {
      baseUrl(baseUrl)
      addConverterFactory(jsonConfig.asConverterFactory("application/json".toMediaType()))
      client(okHttpClient)
    }.build()
  }

  /**
   * The endpoint is the configured API base URL (mraApiBaseUrl) plus "/graphql".
   */
  fun createApolloClient(okHttpClient: OkHttpClient, context: Context): ApolloClient {
    // Read on every call, unlike the baseUrl field that is fixed at construction.
    val baseUrl = BaseApplication.getApiBaseUrl()
    return ApolloClient.builder().apply {
      serverUrl("$baseUrl/graphql")
      okHttpClient(okHttpClient)
    }.build()
  }

  /**
   * Returns this so the call can be chained right after construction.
   */
  fun withServices(api: AskForReviewApi, feedApi: FeedApi): NetworkModule {
    this.api = api
    this.feedApi = feedApi
    return this
  }

  // Adds the configured headers plus the stored API key, if any
  class ApiKeyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
      val url = chain.request().url.toString()
      Timber.d("Calling HomeSpotter URL: $url")

      val builder = chain.request().newBuilder()

      // Headers are looked up per request URL; a stored token is written into that map under
      // Api-key, replacing any config entry with the same key.
      val headers = AppConfig.getInstance().getHeaders(url)
      val token = BaseApplication.appPreferences.getString("api_token", null)
      if(token != null){
        headers["Api-key"] = token
      }
      for ((key, value) in headers) {
        Timber.i("Header: $key")
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request stays alongside the new one.
        builder.addHeader(key, value)
      }
      val request = builder.build()
      return chain.proceed(request)
    }
  }

  // Adds the configured headers only
  class HeaderInterceptor : Interceptor {
    /**
     * Follows the same steps as ApiKeyInterceptor but never adds the stored token.
     */
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
      val url = chain.request().url.toString()
      Timber.d("Calling HomeSpotter URL: $url")
      val builder = chain.request().newBuilder()
      val headers = AppConfig.getInstance().getHeaders(url)
      for ((key, value) in headers) {
        Timber.d("Header: $key : $value")
        builder.addHeader(key, value)
      }
      val request = builder.build()
      return chain.proceed(request)
    }
  }

  // Adds the configured headers plus the stored token as a bearer authorization
  class BearerTokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
      val url = chain.request().url.toString()
      Timber.d("Calling HomeSpotter URL: $url")
      val builder = chain.request().newBuilder()
      val headers = AppConfig.getInstance().getHeaders(url)
      val contentProviderAuthorization = BaseApplication.appResources.getString(R.string.activity_feed_super_user_token)
      val token = BaseApplication.appPreferences.getString("api_token", null)

      // With token "abc" the header becomes "Authorization: Bearer abc"; with no stored token only
      // the config headers are sent.
      if(token != null) {
        headers["Authorization"] = "Bearer $token"
      }

      for ((key, value) in headers) {
        builder.addHeader(key, value)
      }
      val request = builder.build()
      return chain.proceed(request)
    }
  }
}
