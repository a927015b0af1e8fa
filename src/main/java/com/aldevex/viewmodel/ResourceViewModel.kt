/*
 * Base view model that looks up string resources, plain or with format arguments, through the
 * application context rather than through an Activity.
 */
package com.aldevex.viewmodel

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel

open class ResourceViewModel(application: Application) : AndroidViewModel(application) {

    fun getStringRes(@StringRes resID: Int): String {
        return getApplication<Application>().applicationContext.getString(resID)
    }

    fun getFormattedString(@StringRes resID: Int, vararg formatArgs: Any): String {
        return getApplication<Application>().applicationContext.resources.getString(resID, *formatArgs)
    }
}
