package com.aldevex.viewmodel

import android.app.Application
import dev.jaldalix.ktx.e_2

/**
 * Both flags last as long as this view model, including across configuration changes.
 */
class FlagsViewModel(application: Application) : NetworkAwareViewModel(application) {

    val primaryFlag = e_2.a<Boolean>()

    val secondaryFlag = e_2.a<Boolean>()

}
