/*
 * Callback contract for reporting an authentication result: success, cancellation by the user, or
 * an error.
 */
package com.aldevex.security;

public interface SecurityCallbacks {

    void onAuthenticated();
    void onAuthenticationCancelled();
    void onError();

}
