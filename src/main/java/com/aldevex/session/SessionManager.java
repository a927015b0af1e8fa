/*
 * Writes and clears the login state in the app's SharedPreferences and sets BaseHttpService's
 * authenticated flag to match. saveSession is the full sign-in path: it runs storeLogin and
 * storeSession, then makes a third edit for the user name, login time, token and password. Two
 * flags are kept, signedIn and loggedIn, but isLoggedIn and setSignedIn use only signedIn.
 * clearSession removes every key that saveSession writes except username and dateLoggedIn.
 */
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
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // reads right after this see the new values.
        editor.apply();
    }

    /**
     * The signed-in user's email, or the logged-in agent's; null when neither is stored.
     */
    public static String getEmail() {
        SharedPreferences prefs = BaseApplication.getAppPreferences();
        // The fallback is read on every call, even when loginEmail is set. "email" is never
        // written in this class.
        return prefs.getString("loginEmail", prefs.getString("email", null));
    }

    /**
     * Later app-server calls carry the session.
     */
    public static void storeSession(final Login login) {
        BaseApplication.getAppPreferences().edit().putString("sessionId", login.getSessionId()).apply();
        BaseHttpService.setAuthenticated(true);
    }

    /**
     * A user signed in: the login and its session are kept, with the user name, and the password
     * when savePassword.
     */
    public static void saveSession(final String username, final String password, final Login login, final boolean savePassword) {
        storeLogin(login);
        storeSession(login);
        SharedPreferences.Editor editor = BaseApplication.getAppPreferences().edit();
        editor.putString("username", username);
        editor.putBoolean("loggedIn", true);
        // SecurityManager.isLoggedIn logs out a login older than mraAutoLogoutTime.
        editor.putLong("dateLoggedIn", System.currentTimeMillis());
        // The app server's calls for this user (favorites, hidden homes, saved searches) carry its token.
        if (login.getApiToken() != null) {
            editor.putString("api_token", login.getApiToken());
        }
        if (savePassword) {
            // When savePassword is false no password is written, so a password stored by an
            // earlier sign-in stays. Likewise, a null api token leaves any earlier token in place.
            editor.putString("password", password);
        }
        editor.apply();
    }

    public static void setSignedIn(final boolean signedIn) {
        BaseApplication.getAppPreferences().edit().putBoolean("signedIn", signedIn).apply();
    }

    public static boolean isLoggedIn() {
        return BaseApplication.getAppPreferences().getBoolean("signedIn", false);
    }

    /**
     * The user signed out: the login, its session and token and the saved password are forgotten.
     */
    public static void clearSession() {
        BaseApplication.getAppPreferences().edit().remove("loginUsername").remove("loginEmail").remove("signedIn")
                .remove("sessionId").remove("loggedIn").remove("password").remove("api_token").apply();
        BaseHttpService.setAuthenticated(false);
    }
}
