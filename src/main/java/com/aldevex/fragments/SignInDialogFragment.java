/*
 * Signs the user in, either as a standalone screen or as an alert dialog. createContentView
 * prefills the email and password from preferences, hides the password field when config says it
 * is not needed, and wires the login, register and forgot-password buttons. LoginTask calls
 * LoginClient off the main thread and returns null or an Exception. onPostExecute then reveals the
 * password field, shows the error or completes sign-in. ForgotPasswordTask requests a reset for a
 * validated email and reports the outcome in an alert. While either task runs, the other task's
 * button is disabled, and onStop cancels both.
 */
package com.aldevex.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.push.PushNotifications;
import com.aldevex.chat.tasks.FcmRegisterDeviceTask;
import com.aldevex.config.AppConfig;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.events.UserAccountEvent;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.LoginClient;
import com.aldevex.http.PasswordResetService;
import com.aldevex.models.Login;
import com.aldevex.security.exceptions.NotAuthenticatedException;
import com.aldevex.session.SessionManager;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.util.ViewUtils;
import com.aldevex.util.account.AccountStateListener;
import com.aldevex.widgets.ProgressButton;

import java.io.IOException;

import timber.log.Timber;

public class SignInDialogFragment extends BaseDialogFragment {

    public static final String                       TAG               = SignInDialogFragment.class.getSimpleName();

    protected ForgotPasswordTask                     forgotPasswordTask;
    protected ProgressButton                         forgotPasswordButton;
    protected TextInputLayout                        passwordLayout;
    protected TextInputLayout                        emailLayout;
    protected ProgressButton                         loginButton;
    protected LoginTask                              loginTask;
    /**
     * Starts true and is set from config in createContentView. LoginTask sets it back to true from
     * its background thread when the server answers with error type 1, so the next attempt
     * validates and sends the password.
     */
    protected boolean                                passwordRequired = true;
    /**
     * When set, success goes to this listener instead of the event bus and the register button is
     * hidden.
     */
    protected AccountStateListener                   listener;

    protected View rootView;

    public static SignInDialogFragment newInstance() {
        return newInstance(null);
    }

    /**
     * Only a non-null listener makes the fragment keep its instance across configuration changes
     * and enables soft-input adjustment.
     */
    public static SignInDialogFragment newInstance(AccountStateListener listener) {
        SignInDialogFragment frag = new SignInDialogFragment();
        frag.setArguments(new Bundle());
        if (listener != null) {
            frag.setListener(listener);
            frag.setRetainInstance(true);
            frag.setSoftInputAdjust(true);
        }
        return frag;
    }

    /**
     * Returns true only when the layout exists and the address is valid, and it clears any earlier
     * error. An invalid address shows the given message. A missing layout returns false without a
     * message.
     */
    private boolean validateEmail(String email, String message) {
        if (emailLayout != null) {

            if (EmailUtils.isValidEmail(email)) {
                emailLayout.setErrorEnabled(false);
                return true;
            }
            emailLayout.setError(message);
            ViewUtils.highlightError(ViewUtils.ErrorType.Generic, emailLayout);
        }
        return false;
    }

    /**
     * When a password is required, an empty value fails. Otherwise any value passes, including an
     * empty one. A missing layout returns false, which blocks login.
     */
    private boolean validatePassword(String pw) {
        if (passwordLayout != null) {
            if (passwordRequired && TextUtils.isEmpty(pw)) {
                passwordLayout.setError("Invalid password entered");
                ViewUtils.highlightError(ViewUtils.ErrorType.Generic, passwordLayout);
            }else {
                passwordLayout.setErrorEnabled(false);
                return true;
            }
        } 
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutResources.fragment_signin, container, false);
        this.rootView = v;

        if (v != null) {

            AppConfig config = AppConfig.getInstance();
            // getActivity() is dereferenced directly, so this view must be created while the
            // fragment is attached.
            SharedPreferences prefs = getActivity().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);

            // In alert form the header view is hidden.
            if (isAlert()) {
                View header = v.findViewById(IdResources.view_header);
                if (header != null) {
                    header.setVisibility(View.GONE);
                }
            }

            emailLayout = (TextInputLayout) v.findViewById(IdResources.input_layout_email_address);
            final TextView emailText = (TextView) v.findViewById(IdResources.email_address);
            if (emailText != null) {
                emailText.setText(getSavedEmail(prefs));
            }

            passwordLayout = (TextInputLayout) v.findViewById(IdResources.input_layout_password);
            TextView passwordText = (TextView) v.findViewById(IdResources.password);
            if (passwordText != null) {
                // When "mraPasswordNotRequired" is enabled, the field is hidden and emptied, so
                // login sends an empty password until the server asks for one.
                passwordRequired = !config.isEnabled("mraPasswordNotRequired");
                if (!passwordRequired) {
                    passwordLayout.setVisibility(View.GONE);
                    passwordText.setText("");
                }
                else {
                    passwordText.setText(prefs.getString("password", ""));
                }
            }

            loginButton = (ProgressButton) v.findViewById(IdResources.btn_login);
            if (loginButton != null) {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoginClick(v);
                    }
                });
            }

            View registerButton = v.findViewById(IdResources.btn_register);
            if (registerButton != null) {
                //hide register when a listener is set
                registerButton.setVisibility(listener!=null?View.GONE:View.VISIBLE);
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRegisterClick(v);
                    }
                });
            }

            String forgotUrl = config.getString("mraForgotPasswordUrl");
            forgotPasswordButton = (ProgressButton) v.findViewById(IdResources.btn_forgot_password);
            if (forgotPasswordButton != null) {
                // The forgot-password button appears only when config supplies a non-null
                // "mraForgotPasswordUrl" value.
                forgotPasswordButton.setVisibility(forgotUrl == null ? View.GONE : View.VISIBLE);
                forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onForgotPasswordClick(v);
                    }
                });
            }
        }

        return v;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getPlainContainerId() {
        return IdResources.user_account_fragment_container;
    }

    /**
     * Prefers the "email" preference and falls back to "username" when it is empty. The result is
     * "" when neither is stored.
     */
    protected String getSavedEmail(SharedPreferences prefs) {
        String username = prefs.getString("email", "");
        if (TextUtils.isEmpty(username)) {
            username = prefs.getString("username", "");
        }
        return username;
    }

    /**
     * Returns "" for a missing view or null text, so the validators and tasks never receive null.
     */
    protected String getTextValue(TextView tv) {
        String value = "";
        if (tv != null) {
            CharSequence cs = tv.getText();
            if (cs != null) {
                value = cs.toString();
            }
        }
        return value;
    }
     @Override
    public int getLayoutId() {
        return StringResources2.sign_in_title;
    }
    protected void onForgotPasswordClick(View v) {

        SoftKeyboardPadding.hideKeyboard(v);
        // An invalid or empty address shows the given hint as the field error and no request is
        // sent.
        String emailValue = getTextValue(emailLayout.getEditText());
        if (validateEmail(emailValue, "Enter the email associated with your account")) {
            forgotPasswordTask = new ForgotPasswordTask();
            forgotPasswordTask.execute(emailValue);
        }
    }

    /**
     * Only the password is checked here, and the email goes to the server unvalidated.
     */
    protected void onLoginClick(View v) {

        String emailValue = getTextValue(emailLayout.getEditText());
        String passwordValue = getTextValue(passwordLayout.getEditText());

        if (validatePassword(passwordValue)) {
            loginTask = new LoginTask();
            loginTask.execute(emailValue, passwordValue);
        }
    }

    /**
     * Clears the typed password and reports success to the listener as onAccountResult(false,
     * false), or otherwise posts a LOGIN SUCCESSFUL event. Only the alert form closes itself
     * afterwards.
     */
    protected void onLoginSucceeded() {
        SoftKeyboardPadding.hideKeyboard(rootView);
        if (passwordLayout.getEditText() != null) {
            passwordLayout.getEditText().setText("");
        }
        if (listener != null) {
            listener.onAccountResult(false, false);
        } else {
            NotificationEventBus.post(new UserAccountEvent(UserAccountEvent.UserAccountAction.LOGIN, UserAccountEvent.UserAccountResult.SUCCESSFUL));
        }
        if (isAlert()) {
            dismissOrPop();
        }
    }

    protected void showPasswordField() {
        if (passwordLayout != null) {
            passwordLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void onRegisterClick(View v) {
        NotificationEventBus.post(UserAccountEvent.UserAccountAction.REGISTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling here means the tasks' onPostExecute does not run against a stopped UI, and no
        // success or error is shown for them.
        TaskUtils.cancelTask(loginTask, true);
        TaskUtils.cancelTask(forgotPasswordTask, true);
    }

    public void setListener(AccountStateListener l) {
        listener = l;
    }

    class ForgotPasswordTask extends AsyncTask<String, Void, Boolean> {

        /**
         * While loading, the forgot button shows its spinner text and the login button is
         * disabled, so both requests cannot run at once.
         */
        private void setLoading(boolean loading) {
            if (forgotPasswordButton != null) {
                if (loading) {
                    forgotPasswordButton.setLoading(true, "Checking account...");
                } else {
                    forgotPasswordButton.setIsLoading(false);
                }
            }
            if (loginButton != null) {
                loginButton.setEnabled(!loading);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Any exception is logged and turned into false, so the user sees the failure
                // message instead of a crash.
                return new PasswordResetService().requestReset(params[0]);
            } catch (Exception e) {
                Timber.e(e, "Exception in sending forgotten password");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            setLoading(false);

            // Whether it succeeds or fails, the alert uses the password_sent title, and only the
            // message differs.
            int messageId = succeeded ? StringResources2.forgot_password_succeeded : StringResources2.forgot_password_failed;
            showAlertDialog(getStringOrNull(StringResources2.password_sent), getStringOrNull(messageId), false);
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }
    }

    /**
     * Result is null on success. It is a NotAuthenticatedException when the server asks for a
     * password, and a AldeVexException carrying a user-facing message otherwise.
     */
    class LoginTask extends AsyncTask<String, Void, Exception> {

        /**
         * Mirrors ForgotPasswordTask.setLoading: the login button shows its spinner and the
         * forgot-password button is disabled while loading.
         */
        private void setLoading(boolean loading) {
            if (loginButton != null) {
                if (loading) {
                    loginButton.setLoading(true, "Checking Credentials...");
                } else {
                    loginButton.setIsLoading(false);
                }
            }
            if (forgotPasswordButton != null) {
                forgotPasswordButton.setEnabled(!loading);
            }
        }

        @Override
        protected Exception doInBackground(String... params) {
            LoginClient client = new LoginClient();
            try {
                String username = params[0];
                String password = params[1];
                // The current passwordRequired flag goes to the client together with the
                // credentials.
                Login login = client.login(username, password, passwordRequired);
                String status = login.getStatus();
                // A missing status is treated as a network problem, and the session is marked
                // signed out.
                if (status == null) {
                    SessionManager.setSignedIn(false);
                    return new AldeVexException(getStringOrNull(StringResources2.network_problem));
                } else if ("error".equals(status)) {
                    // error type 1: the account needs a password
                    if (login.getErrorType() == 1) {
                        passwordRequired = true;
                        // Returning this type, rather than a message, makes onPostExecute reveal
                        // the password field without any error text.
                        return new NotAuthenticatedException("Password needed");
                    } else {
                        SessionManager.setSignedIn(false);
                        return new AldeVexException(getStringOrNull(StringResources2.wrong_username_or_password));
                    }
                } else if ("success".equals(status)) {
                    // The session is saved with the entered credentials before optional chat push
                    // registration and the login analytics event.
                    SessionManager.saveSession(username, password, login, true);

                    if (AppConfig.getInstance().isEnabled("mraEnableChat")) {
                        // When chat is enabled, device registration runs with a callback that
                        // turns push on for SUCCESS and off for ERROR. Other results change
                        // nothing.
                        FcmRegisterDeviceTask.register(new FcmRegisterDeviceTask.FcmRegisterCallback() {
                            @Override
                            public void onResult(FcmRegisterDeviceTask.Result result, String msg) {
                                switch (result) {
                                    case SUCCESS:
                                        PushNotifications.enablePush();
                                        break;
                                    case ERROR:
                                        PushNotifications.disablePush();
                                        break;
                                }
                            }
                        }, true);
                    }

                    HsAnalytics.logEvent("account", "login");
                }
            } catch (IOException | AldeVexException e) {
                // Network and client exceptions both become the same network_problem message for
                // the user.
                return new AldeVexException(getStringOrNull(StringResources2.network_problem));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            setLoading(false);

            // Null means success. A NotAuthenticatedException asks for the password, and any other
            // exception's message is shown as error text.
            if (e != null) {
                if (e instanceof NotAuthenticatedException) {
                    showPasswordField();

                } else {
                    showErrorText(e.getMessage(), false);
                }
            }
            else {
                onLoginSucceeded();
            }
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }
    }
}
