package com.aldevex.session;

import android.content.SharedPreferences;

import com.aldevex.BaseApplication;
import com.aldevex.http.BaseHttpService;
import com.aldevex.models.Login;

/**
 * Keeps the signed-in user and the server session in the app's preferences.
 */
public class SessionManager {

    public static void storeLogin(final Login login) {
        SharedPreferences.Editor editor = BaseApplication.getAppPreferences().edit();
        editor.putString("loginUsername", login.getUsername());
        editor.putString("loginEmail", login.getEmail());
        editor.putBoolean("signedIn", true);
        editor.apply();
    }

    /**
     * Later app-server calls carry the session.
     */
    public static void storeSession(final Login login) {
        BaseApplication.getAppPreferences().edit().putString("sessionId", login.getSessionId()).apply();
        BaseHttpService.setAuthenticated(true);
    }
}
