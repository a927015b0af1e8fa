/*
 * Turns each tracking service on or off by whether its configuration key holds a non-empty value
 * in AppConfig; a missing or empty setting turns it off.
 */
package com.aldevex.util;

import android.content.Context;
import android.text.TextUtils;

import com.aldevex.config.AppConfig;

/**
 * Which outside tracking services the app may use: a service is on when the app has its key in
 * the settings.
 */
public class TrackingUtil {

    public enum Service {
        /** Facebook app links (setting "mraFacebookAppId"). */
        FACEBOOK("mraFacebookAppId");

        private final String keySetting;

        Service(final String keySetting) {
            this.keySetting = keySetting;
        }
    }

    public static boolean isEnabled(final Context context, final Service service) {
        return !TextUtils.isEmpty(AppConfig.getInstance().getString(service.keySetting));
    }
}
