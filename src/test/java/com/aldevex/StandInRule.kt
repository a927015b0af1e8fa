/*
 * A JUnit rule that resets the app's process-wide state before each test, starts StandInServer and
 * points the app's server settings at it. before clears statics and reruns static initializers
 * first, then starts the server and rewrites the preferences, and only then has AppConfig read
 * them again. after stops the server, drains background tasks through the main looper and drops
 * both event buses, so nothing from this test reaches the next one.
 */
package com.aldevex

import android.os.AsyncTask
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.apis.ApiService
import com.aldevex.apis.agent.AgentApiClient
import com.aldevex.apis.matrix.MatrixApi
import com.aldevex.chat.ChatNotifier
import com.aldevex.chat.ChatService
import com.aldevex.chat.push.PushNotifications
import com.aldevex.commutes.CommuteManager
import com.aldevex.config.AppConfig
import com.aldevex.events.NotificationEventBus
import com.aldevex.http.BaseHttpService
import com.aldevex.managers.FavoritesManager
import com.aldevex.managers.HiddenHomesManager
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.DeepLinkNavigator
import com.aldevex.util.DisplaySettings
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.ShadowConstants
import standin.StandInServer
import java.util.concurrent.ThreadPoolExecutor

/**
 * Starts the backend stand-in on a free port and points the app's settings at it, the way a
 * stored preference overrides a setting. Each test starts as a new process of the app.
 */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        newProcess()
        // Port 0 lets the system pick a free port, so server.url() is known only after start.
        server = StandInServer.start(0)
        StandInServer.trust(server.url())
        val editor = BaseApplication.appPreferences.edit()
        // For every string setting that begins with the value of mraServerRoot, the same path is
        // stored under the server's URL; if the root were R, a value R/contacts becomes
        // server.url() + /contacts. Other settings are not written and keep their settings.json
        // values.
        BaseApplication.app.assets.open("settings.json").reader().use { org.json.JSONObject(it.readText()) }.let { settings ->
            val defaultRoot = settings.getString("mraServerRoot")
            settings.keys().forEach { key ->
                val value = settings.opt(key)
                if (value is String && value.startsWith(defaultRoot)) {
                    editor.putString(key, server.url() + value.removePrefix(defaultRoot))
                }
            }
        }
        // commit writes synchronously, so the preferences hold the new URLs before AppConfig reads
        // them.
        editor.commit()
        // AppConfig's instance was cleared in newProcess, so this call builds a new one and
        // applies the rewritten preferences to it.
        AppConfig.getInstance().updateFromPreferences(BaseApplication.appPreferences)
    }

    override fun after() {
        server.stop()
        awaitBackgroundTasks()
        // A search still running must not answer this test's screens during the next test.
        BaseApplication.getSearchManager().setCallback(null)
        // The event bus is a static: a new one keeps this test's screens from hearing the next test's events
        // (and from counting as the next test's push handlers).
        setStatic(de.greenrobot.event.EventBus::class.java, "defaultInstance", null)
        setStatic(NotificationEventBus::class.java, "instance", null)
    }

    /**
     * The background tasks the test started (a search, a download) end here, the stand-in gone, and
     * their results reach this test's screens: the next test's main looper does not run them.
     */
    private fun awaitBackgroundTasks() {
        // The executor is declared as an Executor; the cast gives access to its active count and
        // its queue.
        val tasks = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        val deadline = System.currentTimeMillis() + 10_000
        do {
            // Each pass first runs what is posted to the main looper, so results that tasks hand
            // back reach their screens before the check.
            shadowOf(Looper.getMainLooper()).idle()
            // The loop ends once no task is active or queued, or after 10 seconds, and no failure
            // is raised at the deadline.
            val running = tasks.activeCount > 0 || tasks.queue.isNotEmpty()
            if (running) Thread.sleep(10)
        } while (running && System.currentTimeMillis() < deadline)
    }

    /**
     * Robolectric makes a new Application for each test but keeps the JVM's statics, so what the
     * app, its libraries and stand-ins keep for the whole process would still hold an earlier
     * test's app, preferences, settings, session, token or screens. A new process has none of it.
     */
    private fun newProcess() {
        // lifecycle's AndroidViewModelFactory keeps the first app: each test's view models get its own.
        setStatic(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        // Objects that keep LiveData built on the first app's preferences (or a token, typed password,
        // open conversation): their static initializers run again, as Robolectric's resetters do for
        // Android's classes (robolectric.properties has Robolectric instrument them for this).
        for (owner in listOf(ActivityFeedNotificationUtil::class.java, MlsAuthenticationUtil::class.java, PushNotifications::class.java)) {
            // The named method holds the class's static initializer; invoking it with no receiver
            // runs it again, and a class without it throws NoSuchMethodException.
            owner.getDeclaredMethod(ShadowConstants.STATIC_INITIALIZER_METHOD_NAME).apply { isAccessible = true }.invoke(null)
        }
        // Singletons made on first use are made again for this test's app (AppConfig from its settings.json).
        for (owner in listOf(AppConfig::class.java, BaseHttpService::class.java, CommuteManager::class.java, FavoritesManager::class.java,
                HiddenHomesManager::class.java, DisplaySettings::class.java, FirebaseMessaging::class.java)) {
            // Each class must declare a static field named instance itself, because
            // getDeclaredField does not search superclasses.
            setStatic(owner, "instance", null)
        }
        setStatic(FirebaseApp::class.java, "defaultApp", null)
        setStatic(DeepLinkNavigator::class.java, "pendingLink", null)
        setStatic(BaseApplication::class.java, "startedActivities", 0)
        // No signed-in user: what a logout resets (SecurityManager.resetServices).
        BaseHttpService.setAuthenticated(false)
        ApiService.reset()
        AgentApiClient.reset()
        MatrixApi.reset()
        ChatService.getInstance().reset()
        ChatNotifier.getInstance().apply { stopNotifications(); setUpdatePending(false) }
    }

    /**
     * isAccessible lets private fields be written, and set(null, value) works because the field is
     * static.
     */
    private fun setStatic(owner: Class<*>, field: String, value: Any?) =
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
}
