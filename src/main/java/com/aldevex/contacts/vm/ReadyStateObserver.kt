/*
 * Sets the target LiveData to true only when the observed Boolean is false and the API is enabled.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.aldevex.config.isApiEnabled

class ReadyStateObserver(
    private val liveData: MutableLiveData<Boolean>
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        liveData.value = !(value as Boolean) && isApiEnabled()
    }
}
