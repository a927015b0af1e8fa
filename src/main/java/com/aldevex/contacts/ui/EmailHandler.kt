package com.aldevex.contacts.ui

import android.view.View
import com.aldevex.util.EmailUtils

/**
 * Handler used by the contact detail list to display an email client for the specified email address.
 */
object EmailHandler : (View, String) -> Unit {

    /**
     * Display an email client for the specified contact.
     *
     * @param view The view that handled the touch event.
     * @param email The email address to be displayed in the email client.
     */
    override fun invoke(view: View, email: String) {
        // Takes the context from the touched view, so this singleton keeps no context of its own
        // between calls.
        EmailUtils.sendEmail(view.context, email)
    }
}
