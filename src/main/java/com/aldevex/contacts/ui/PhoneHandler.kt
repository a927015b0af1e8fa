package com.aldevex.contacts.ui

import android.app.Activity
import android.view.View
import com.aldevex.util.PhoneUtils

/**
 * Handler used by the contact detail list to display phone dialer for the specified phone number.
 */
object PhoneHandler : (View, String) -> Unit {

    /**
     * Display the phone dialer for the phone number.
     *
     * @param view The view that handled the touch event.
     * @param phone The phone number to be displayed in the phone dialer.
     */
    override fun invoke(view: View, phone: String) {
        // Takes the context from the touched view, so this singleton keeps no context of its own
        // between calls.
        (view.context as? Activity)?.let { PhoneUtils.showCallOptions(it, phone, null) }
    }
}
