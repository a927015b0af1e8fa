package com.aldevex

import com.aldevex.config.AppConfig
import org.junit.rules.ExternalResource
import standin.StandInServer

/**
 * Starts the backend stand-in on a free port and points the app's settings at it, the way a
 * stored preference overrides a setting.
 */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer.start(0)
        val editor = BaseApplication.appPreferences.edit()
        BaseApplication.app.assets.open("settings.json").reader().use { org.json.JSONObject(it.readText()) }.let { settings ->
            // From the file, not AppConfig: AppConfig is a static that keeps an earlier test's server.
            val defaultRoot = settings.getString("mraServerRoot")
            settings.keys().forEach { key ->
                val value = settings.opt(key)
                if (value is String && value.startsWith(defaultRoot)) {
                    editor.putString(key, server.url() + value.removePrefix(defaultRoot))
                }
            }
        }
        editor.commit()
        AppConfig.getInstance().updateFromPreferences(BaseApplication.appPreferences)
    }

    override fun after() {
        server.stop()
    }
}
