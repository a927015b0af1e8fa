/*
 * Publishes true to the shared result when the observed contact exists and has an id, and false
 * otherwise.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.aldevex.fragment.AgentContactDetail

class ContactPresenceObserver(private val result: MediatorLiveData<Boolean>) : Observer<AgentContactDetail?> {
    override fun onChanged(it: AgentContactDetail?) {
        result.value = (it?.id != null)
    }
}
