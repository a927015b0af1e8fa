/*
 * Opens a link tapped in the license text by posting an event that carries the URL and the license
 * title resource.
 */
package com.aldevex.fragments

import com.aldevex.StringResources2
import com.aldevex.events.NotificationEventBus
import com.aldevex.events.OpenUrlEvent
import com.aldevex.widgets.links.LinkClickListener

internal object EulaRequestListener : LinkClickListener {
    override fun onLinkClick(requestedUrl: String) {
        NotificationEventBus.post(OpenUrlEvent(requestedUrl, StringResources2.eula_title))
    }
}
