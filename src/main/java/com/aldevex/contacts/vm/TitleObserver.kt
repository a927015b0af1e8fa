/*
 * Publishes the observed contact's display name, built with the application context, to the shared
 * result, and with no contact it falls back to the view model's _contactName.
 */
package com.aldevex.contacts.vm

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.aldevex.contacts.convert.displayName
import com.aldevex.fragment.AgentContactDetail

class TitleObserver(private val result: MediatorLiveData<String>,
                      private val model: ContactDetailViewModel,
                      private val application: Application) : Observer<AgentContactDetail?> {
    override fun onChanged(it: AgentContactDetail?) {
        result.value = it?.displayName(application) ?: model._contactName
    }
}
