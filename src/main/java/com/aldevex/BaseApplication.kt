package com.aldevex

import android.app.Application
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import androidx.preference.PreferenceManager
import androidx.room.Room
import com.aldevex.config.AppConfig
import com.aldevex.db.local.AppDatabase
import com.aldevex.di.network.NetworkModule
import com.aldevex.search.HomeSearchManager
import com.apollographql.apollo.ApolloClient
import com.google.android.gms.maps.model.MapStyleOptions
import com.jakewharton.threetenabp.AndroidThreeTen
import timber.log.Timber

/**
 * The app's Application. The rest of the app reaches its preferences, resources, GraphQL client
 * and local database through the companion.
 */
class BaseApplication : Application() {

    /**
     * Built on first use, so the server settings in effect then are the ones it talks to.
     */
    val apolloClient: ApolloClient by lazy {
        NetworkModule().run { createApolloClient(createAuthClient(), this@BaseApplication) }
    }

    val database: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, "app_database").build()
    }

    /**
     * The criteria of the last search the map ran, kept in appPreferences ("filterCriteria");
     * null when none was kept.
     */
    fun getSavedCriteria(): FilterCriteria? =
        appPreferences.getString("filterCriteria", null)?.let { FilterCriteria.fromJson(it) }

    /** The map style for dark mode (res/raw/style_json). */
    val darkModeMapStyle: MapStyleOptions by lazy { MapStyleOptions.loadRawResourceStyle(this, RawResources.style_json) }

    override fun onCreate() {
        super.onCreate()
        app = this
        if (getDebuggableLazy()) {
            Timber.plant(Timber.DebugTree())
        }
        AndroidThreeTen.init(this)
    }

    companion object {
        lateinit var app: BaseApplication
            private set

        @JvmStatic
        fun requireInstance(): BaseApplication = app

        /**
         * The app's own data: session, agent and device values.
         */
        @JvmStatic
        val appPreferences: SharedPreferences
            get() = app.getSharedPreferences("APP_PREFS", MODE_PRIVATE)

        /**
         * The values the settings screen edits.
         */
        @JvmStatic
        val settingsPreferences: SharedPreferences
            get() = PreferenceManager.getDefaultSharedPreferences(app)

        @JvmStatic
        val appResources: Resources
            get() = app.resources

        private val debuggable by lazy { app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 }

        @JvmStatic
        fun getDebuggableLazy(): Boolean = debuggable

        /**
         * The app server, which the configured web and REST addresses are on.
         */
        @JvmStatic
        fun getBaseUrl(): String = AppConfig.getInstance().getString("mraServerRoot")

        /**
         * The GraphQL API.
         */
        @JvmStatic
        fun getApiBaseUrl(): String = AppConfig.getInstance().getString("mraApiBaseUrl")

        /**
         * The search service, which also serves the activity feed.
         */
        @JvmStatic
        fun getSearchServiceLazy(): String = AppConfig.getInstance().getString("mraSearchServiceUrl")

        private val sharedSearchManager by lazy { HomeSearchManager() }

        /**
         * The app's shared property search manager.
         */
        @JvmStatic
        fun getSearchManager(): HomeSearchManager = sharedSearchManager
    }
}
