/*
 * Base view model that asks the app component to inject itself when the application context is a
 * BaseApplication; if no injection happens, reading either lateinit field throws.
 */
package com.aldevex.viewmodel

import android.app.Application
import com.aldevex.BaseApplication
import com.aldevex.di.network.NetworkModule
import com.aldevex.livedata.ConnectionStatusLD

open class NetworkAwareViewModel(application: Application) : ResourceViewModel(application) {

    init {
        if (application.applicationContext is BaseApplication) {
            (application.applicationContext as BaseApplication).appComponent?.injectViewModel(this)
        }
    }

    lateinit var networkService: NetworkModule

    lateinit var connectionStatus: ConnectionStatusLD
}
