/*
 * Gives the description of the contact's first source type, using the application context.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import android.app.Application
import com.aldevex.contacts.convert.sourceTypes
import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContactDetail

class SourceDescriptionMapper(private val app: Application) : Function<AgentContactDetail?, String?> {
    override fun apply(input: AgentContactDetail?): String? {
        return input?.sourceTypes()?.let {sources ->
            if (sources.none { it == SourceType.HomeSpotter }) {
                sources.firstOrNull()?.descriptionString(app.applicationContext)
            } else {
                null
            }
        }
    }
}
