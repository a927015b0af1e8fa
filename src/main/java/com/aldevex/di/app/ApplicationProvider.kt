/*
 * Wraps the BaseApplication and exposes it as an Android Context.
 */
package com.aldevex.di.app

import android.content.Context
import com.aldevex.BaseApplication

class ApplicationProvider(val application: BaseApplication) {

  val context: Context get() = application

}
