/*
 * Holds the app's process-wide state. onCreate stores the instance in the companion's app field,
 * builds the dependency component, and sets up logging, date-time data and night mode; the
 * companion's static accessors then reach preferences, resources and configuration through that
 * instance. The GraphQL client, database, map style and search manager are built lazily on first
 * access. Nothing in the companion may be used before onCreate runs, because app is lateinit and
 * reading it earlier throws UninitializedPropertyAccessException.
 */
package com.aldevex

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import androidx.preference.PreferenceManager
import androidx.room.Room
import com.aldevex.config.AppConfig
import com.aldevex.db.local.AppDatabase
import com.aldevex.di.app.AppComponent
import com.aldevex.di.app.Injector
import com.aldevex.di.network.NetworkModule
import com.aldevex.events.AgentEvent
import com.aldevex.events.NotificationEventBus
import com.aldevex.livedata.NotificationStatusLD
import com.google.firebase.FirebaseApp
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
        // A NetworkModule is made just for this call, and the auth client it builds is passed in
        // together with this application.
        NetworkModule().run { createApolloClient(createAuthClient(), this@BaseApplication) }
    }

    /**
     * Whether the app and each of its notification channels may notify now.
     */
    val notificationStatus: NotificationStatusLD by lazy { NotificationStatusLD(this) }

    /**
     * The Firebase app the messaging token belongs to.
     */
    val fcmInstance: FirebaseApp by lazy { FirebaseApp.initializeApp(this) }

    /**
     * Puts the app's searches under a brand: the brand's code is kept ("brandCode"), and with
     * clearSearch the last search's criteria are dropped so the next search runs under the brand.
     * The screens showing the app's agent are told (an AgentEvent BRANDED).
     */
    fun processSearchConfiguration(brandCode: String, clearSearch: Boolean) {
        // The block in apply runs on the Editor, so remove joins the same edit; the trailing
        // apply() then saves brandCode and the removal together, asynchronously.
        appPreferences.edit().putString("brandCode", brandCode).apply {
            if (clearSearch) remove("filterCriteria")
        }.apply()
        NotificationEventBus.post(AgentEvent(null, AgentEvent.Type.BRANDED))
    }

    val database: AppDatabase by lazy {
        // Built once per process, on first access, under the database name app_database.
        Room.databaseBuilder(this, AppDatabase::class.java, "app_database").build()
    }

    /**
     * The criteria of the last search the map ran, kept in appPreferences ("filterCriteria");
     * null when none was kept.
     */
    fun getSavedCriteria(): FilterCriteria? =
        appPreferences.getString("filterCriteria", null)?.let { FilterCriteria.fromJson(it) }

    /**
     * When the logged-in agent's search context ("agentSearchContext") is not the one the kept
     * search was made in ("searchContext"), drops the kept criteria and records the new context.
     */
    fun checkSearchContextChanged() {
        // Kotlin's != compares the strings' contents, and two nulls count as equal, e.g.
        // agentSearchContext X against searchContext Y removes filterCriteria and stores X, while
        // two missing keys change nothing.
        val context = appPreferences.getString("agentSearchContext", null)
        if (context != appPreferences.getString("searchContext", null)) {
            appPreferences.edit().putString("searchContext", context).remove("filterCriteria").apply()
        }
    }

    /**
     * Fills the injected members of view models, fragments and clients (di/app/Injector).
     */
    lateinit var appComponent: Injector
        private set
    /** The map style for dark mode (res/raw/style_json). */
    val darkModeMapStyle: MapStyleOptions by lazy { MapStyleOptions.loadRawResourceStyle(this, RawResources.style_json) }

    override fun onCreate() {
        super.onCreate()
        // Set first, because the companion's accessors and the lazy debuggable flag read app.
        app = this
        appComponent = AppComponent(this)
        // Injection runs only once appComponent has been assigned on the line before.
        appComponent.injectApplication(this)
        if (getDebuggableLazy()) {
            Timber.plant(Timber.DebugTree())
        }
        // ThreeTenABP needs this initialisation before any code uses its time zones.
        AndroidThreeTen.init(this)
        // The dark mode chosen in the settings applies from the start.
        AppCompatDelegate.setDefaultNightMode(
            preferences.getString(getString(R.string.settings_appearance_dark_mode_key), null)?.toIntOrNull()
                ?: getString(R.string.settings_appearance_dark_mode_default_value).toInt())
    }

    companion object {
        lateinit var app: BaseApplication
            private set

        /**
         * Returns the instance stored in onCreate; before that it throws
         * UninitializedPropertyAccessException instead of returning null.
         */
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
            get() = app.getSharedPreferences("APP_PREFS", MODE_PRIVATE)

        /**
         * The same file as appPreferences.
         */
        @JvmStatic
        val preferences: SharedPreferences
            get() = appPreferences

        /**
         * The application's resources, not an activity's, so they follow the application's
         * configuration.
         */
        @JvmStatic
        val appResources: Resources
            get() = app.resources

        /**
         * Read once from the FLAG_DEBUGGABLE bit and then cached for the process; the first read
         * must come after onCreate has set app.
         */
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

        /**
         * One manager per process, created by the first getSearchManager call.
         */
        private val sharedSearchManager by lazy { HomeSearchManager() }

        /**
         * The app's shared property search manager.
         */
        @JvmStatic
        fun getSearchManager(): HomeSearchManager = sharedSearchManager

        /**
         * An agent is logged in (the consumer app runs as a guest, also with a consumer signed in).
         */
        @JvmStatic
        fun isLoggedIn(): Boolean = com.aldevex.security.SecurityManager.isLoggedIn() &&
            appPreferences.getBoolean("agentLoggedIn", false)

        /**
         * A class of the app by its name under com.aldevex ("activities.MapActivity"). A setting of
         * that name swaps in a white-label class ("activities.MapActivity":
         * "activities.CrmlsMapActivity").
         */
        @JvmStatic
        @Throws(ClassNotFoundException::class)
        fun loadClass(name: String): Class<*> =
            Class.forName("com.aldevex." + (AppConfig.getInstance().getString(name) ?: name))

        /**
         * Starts false in every process and stays false until updateTabletFlag runs; it is not
         * saved anywhere.
         */
        private var tablet = false

        /**
         * Set from the screen's smallest width (600dp and up) when an activity starts.
         */
        @JvmStatic
        fun updateTabletFlag(context: android.content.Context) {
            // e.g. a smallest width of 600dp counts as a tablet and 599dp does not.
            tablet = context.resources.configuration.smallestScreenWidthDp >= 600
        }

        @JvmStatic
        fun isTablet(): Boolean = tablet

        /**
         * Returns the same flag as isTablet.
         */
        @JvmStatic
        fun isTabletDevice(): Boolean = tablet

        /**
         * The listings come from the newer property database (mraNewPropertyDatabase).
         */
        @JvmStatic
        fun newPropertyDatabase(): Boolean = AppConfig.getInstance().getBoolean("mraNewPropertyDatabase")

        /**
         * A debuggable build: the app server's address then comes from mraServerRoot.
         */
        @JvmStatic
        fun isDevBuild(): Boolean = getDebuggableLazy()

        /**
         * Activities of the app that are started (between onStart and onStop); the app is launched
         * when the first one starts.
         */
        private var startedActivities = 0

        /**
         * Counts an activity's start (true) or stop (false); a start with no other activity
         * started is an app launch, counted for the review prompt.
         */
        @JvmStatic
        fun recordAppLaunch(context: android.content.Context, started: Boolean) {
            // Post-increment compares the old count, e.g. A starts (0 to 1, launch recorded), B
            // starts (1 to 2), A stops (2 to 1), B starts again (1 to 2): one launch in all.
            if (started) {
                if (startedActivities++ == 0) {
                    com.aldevex.viewmodel.ReviewPrefs.recordFirstLaunchIfNeeded(context)
                    com.aldevex.viewmodel.ReviewPrefs.incrementLaunchCount(context)
                }
            } else if (startedActivities > 0) {
                startedActivities--
            }
        }

        /**
         * Crashes and the user go to the crash reporter (setting "mraEnableCrashReporting").
         */
        @JvmStatic
        fun isCrashReportingEnabled(): Boolean = AppConfig.getInstance().getBoolean("mraEnableCrashReporting")

        /**
         * The app's version name, as the package gives it.
         */
        @JvmStatic
        fun getVersionName(): String =
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""

        /**
         * Makes the WebView debugging switch happen once per process.
         */
        private var webViewPrepared = false

        /**
         * Called before the app makes a WebView: debuggable builds let their pages be inspected.
         */
        @JvmStatic
        fun prepareWebView() {
            if (!webViewPrepared) {
                // Sets remote debugging of WebView contents for every WebView in the process, on
                // for debuggable builds and off otherwise.
                android.webkit.WebView.setWebContentsDebuggingEnabled(getDebuggableLazy())
                webViewPrepared = true
            }
        }
    }
}
