/*
 * Holds two independent mutable Boolean LiveData flags on the network-aware base.
 */
package com.aldevex.viewmodel

import android.app.Application
import dev.jaldalix.ktx.mutableLiveData

class FlagsViewModel(application: Application) : NetworkAwareViewModel(application) {

    val primaryFlag = mutableLiveData<Boolean>()

    val secondaryFlag = mutableLiveData<Boolean>()

}
