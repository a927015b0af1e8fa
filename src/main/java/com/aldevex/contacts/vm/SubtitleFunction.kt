/*
 * Picks a non-empty email, else the phone, else an empty string.
 */
package com.aldevex.contacts.vm

object SubtitleFunction : (String?, String?) -> String {
    override fun invoke(email: String?, phone: String?): String {
        return (email?.takeIf { it.isNotEmpty() } ?: phone) ?: ""
    }
}
