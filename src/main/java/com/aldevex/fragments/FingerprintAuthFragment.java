/*
 * Shows a fingerprint prompt dialog that authenticates through a cipher-backed FingerprintManager
 * request and reports the outcome to a SecurityCallbacks listener. createContentView builds the
 * view. Listening starts in onResume through startFingerprintAuth and is cancelled in onPause
 * through the shared CancellationSignal, so each resume begins a fresh request. The system
 * callback sends success to onAuthSuccess, failed matches to shouldRetry, and errors or help text
 * to the status view. Every exit ends in dismissOrPop: success after a delay, Cancel or back press
 * through onUserCancel, and the MLS Login button, a missing manager, a start failure or too many
 * failures through onMlsLogin.
 */
package com.aldevex.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.aldevex.LayoutResources;
import com.aldevex.ColorResources;
import com.aldevex.DrawableResources;
import com.aldevex.StringResources2;
import com.aldevex.security.SecurityCallbacks;
import com.aldevex.security.util.FingerprintHelper;
import com.aldevex.security.util.MlsAuthenticationUtil;

import javax.crypto.Cipher;

import timber.log.Timber;

public class FingerprintAuthFragment extends BaseDialogFragment {

    public static final String TAG = FingerprintAuthFragment.class.getSimpleName();

    /**
     * Null when FingerprintHelper returns no manager; every start and cancel path checks it, and a
     * null value sends the dialog to the MLS login fallback.
     */
    FingerprintManager fingerprintManager;
    /**
     * Replaced by each startFingerprintAuth call, so cancelAuthentication only stops the most
     * recent request.
     */
    CancellationSignal cancelSignal;
    SecurityCallbacks authListener;
    TextView statusText;
    ImageView iconView;
    ObjectAnimator pulseAnimator;

    /**
     * Counts failed matches for shouldRetry; nothing in this class resets it, so it keeps growing
     * across pause and resume on the same instance.
     */
    int failedAttempts = 0;

    public FingerprintAuthFragment() {
        super();
    }

    /**
     * The listener is kept only in a field, not in the arguments, so retaining the instance is
     * what keeps it across configuration changes.
     */
    public static FingerprintAuthFragment newInstance(SecurityCallbacks listener) {
        FingerprintAuthFragment frag = new FingerprintAuthFragment();
        frag.setRetainInstance(true);
        frag.setAuthListener(listener);
        return frag;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View output = inflater.inflate(LayoutResources.fragment_fingerprint_auth, container, false);
        if (output != null) {
            statusText = (TextView) output.findViewById(android.R.id.text1);
            iconView = (ImageView) output.findViewById(android.R.id.icon);

            // Pulses the icon toward 110% scale and 70% alpha over 350 ms, reversing each time, so
            // one grow-and-shrink cycle takes 700 ms and repeats until end() is called.
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView,
                    PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f),
                    PropertyValuesHolder.ofFloat("alpha", 0.7f));
            pulseAnimator.setDuration(350);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);

            // When no manager is available, the dialog falls back to MLS login at once, before
            // onResume ever tries to listen.
            this.fingerprintManager = FingerprintHelper.getFingerprintManager(getActivity());
            if (fingerprintManager == null) {
                onMlsLogin();
            }
        }

        return output;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return StringResources2.mls_login_title;
    }

    @Override
    protected void configureBuilder(MaterialAlertDialogBuilder builder) {
        // Both buttons go through the same handlers the authentication paths use, so closing the
        // dialog always notifies the listener.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onUserCancel();
            }
        });
        builder.setPositiveButton("MLS Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onMlsLogin();
            }
        });
    }

    void cancelAuthentication() {
        // Does nothing before the first request has started or when fingerprint is unavailable.
        if (fingerprintManager != null && cancelSignal != null) {
            cancelSignal.cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected FingerprintManager.AuthenticationCallback createAuthCallback() {
        // A new callback is built for each request: errors and help only update the status text
        // and leave the dialog open, while failed matches count toward the MLS fallback.
        return new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                Timber.d("Error " + errorCode + ": " + errString);
                statusText.setText(errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                statusText.setText(helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                onAuthSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                // On the sixth failure, shouldRetry has already triggered onMlsLogin, so the
                // status text is left alone on a dialog that is closing.
                boolean retry = shouldRetry();
                if (retry) {
                    updateStatus(false, true);
                }
            }
        };
    }

    void onUserCancel() {
        // Stops the pending sensor request first, then notifies the listener and closes.
        cancelAuthentication();
        if (authListener != null) {
            authListener.onAuthenticationCancelled();
        }
        dismissOrPop();
    }

    void onMlsLogin() {
        // Clears the stored fingerprint state through MlsAuthenticationUtil and reports onError,
        // which is the listener's signal to use MLS login instead.
        MlsAuthenticationUtil.clearFingerprint();
        if (authListener != null) {
            authListener.onError();
        }
        dismissOrPop();
    }

    void onAuthSuccess() {
        // The success state is shown before the listener runs, and dismissal waits 750 ms so it
        // stays visible.
        showSuccessState(true);
        MlsAuthenticationUtil.updateLastLogin();
        if (authListener != null) {
            authListener.onAuthenticated();
        }
        //close after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissOrPop();
            }
        }, 750);
    }

    boolean shouldRetry() {
        // Post-increment compares the old count. Failures one to five see counts 0 to 4, pass the
        // less-than-5 test and return true. The sixth failure sees 5, falls back to MLS login and
        // returns false.
        if (failedAttempts++ < 5) {
            return true;
        }
        onMlsLogin();
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or outside touch cancels the dialog; this treats it like the Cancel button.
        onUserCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAlert(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume so the sensor request is released whenever the fragment leaves the
        // foreground.
        cancelAuthentication();
    }

    @Override
    public void onResume() {
        super.onResume();
        startListeningIfAvailable();
    }

    public void setAuthListener(SecurityCallbacks authListener) {
        this.authListener = authListener;
    }

    void startListeningIfAvailable() {
        if (fingerprintManager != null) {
            startFingerprintAuth();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void startFingerprintAuth() {
        try {
            // Key and cipher are prepared on every start. A null cipher skips listening with no
            // fallback, while any exception here falls back to MLS login.
            FingerprintHelper.createFingerprintKey();
            Cipher cph = FingerprintHelper.createFingerprintCipher();
            if (cph != null) {
                cancelSignal = new CancellationSignal();
                FingerprintManager.CryptoObject crypto = new FingerprintManager.CryptoObject(cph);

                FingerprintManager.AuthenticationCallback authCallback = this.createAuthCallback();
                // Passes flags 0 and a null Handler; the callback built above receives the result.
                fingerprintManager.authenticate(crypto, cancelSignal, 0, authCallback, null);
            }
        } catch (Exception e) {
            Timber.d(e, "Unable to start finger print authentication");
            onMlsLogin();
        }

    }

    void updateStatus(boolean authenticating, boolean fail) {
        // With authenticating false and fail true, as after a failed match, this shows
        // fingerprint_try_again and stops the pulse. Authenticating true replaces both texts with
        // fingerprint_reading.
        int status = fail ? StringResources2.fingerprint_try_again : StringResources2.fingerprint_touch_sensor;
        statusText.setText(authenticating ? StringResources2.fingerprint_reading : status);

        if (pulseAnimator != null) {
            if (authenticating) {
                pulseAnimator.start();
            } else {
                pulseAnimator.end();

            }
        }
    }

    void showSuccessState(boolean success) {
        if (statusText != null) {
            // Only called with true in this class, giving fingerprint_success in the success
            // color; the pulse ends and the icon is swapped even when the text view is missing.
            int status = StringResources2.fingerprint_touch_sensor;
            status = success ? StringResources2.fingerprint_success : status;
            statusText.setText(status);
            if (getResources() != null) {
                statusText.setTextColor(getResources().getColor(ColorResources.default_success_text_color));
            }
        }

        if (pulseAnimator != null) {
            pulseAnimator.end();
        }
        if (iconView != null) {
            iconView.setImageResource(DrawableResources.ic_security_pin_success);
        }
    }

}
