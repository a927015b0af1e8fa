/*
 * Handles chat push at logout: it drops the in-memory device token and turns the push preference
 * off, both through PushNotifications.
 */
package com.aldevex.chat.push

/**
 * The chat push registration of the logged-in user.
 */
object ChatPushUtil {

    /**
     * Forgets the device token registered for the user's chat pushes and turns chat push off, as at
     * logout.
     */
    @JvmStatic
    fun clearToken() {
        PushNotifications.setPushToken(null)
        PushNotifications.disablePush()
    }
}
