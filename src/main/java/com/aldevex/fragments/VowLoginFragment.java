/*
 * Checks whether the user has VOW access and, if not, takes them through account verification by
 * email. createContentView picks the starting screen: a remembered next-step panel, the
 * login/register buttons when nobody is logged in, or a background login check with the stored
 * credentials. LoginTask and ResendEmailTask make the network calls off the main thread and report
 * back through onAccountResult, showNextStep and showErrorText. completeVowAccount posts the
 * VowAccountEvent with a result code and closes the dialog. nextStepTextId and resendAllowed
 * survive view recreation because the instance is retained.
 */
package com.aldevex.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevex.FilterCriteria;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.config.AppConfig;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.events.VowAccountEvent;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.LoginClient;
import com.aldevex.http.RegistrationClient;
import com.aldevex.models.Login;
import com.aldevex.models.ResponseStatus;
import com.aldevex.session.SessionManager;
import com.aldevex.util.LocationHelper;
import com.aldevex.widgets.ProgressTextView;

import java.io.IOException;

public class VowLoginFragment extends AccountLoginFragment {

    /**
     * Arrives through the arguments; completeVowAccount creates an empty event if none arrived and
     * posts it as the result.
     */
    private VowAccountEvent vowEvent;
    protected SharedPreferences prefs;
    protected LoginTask loginTask;
    protected ResendEmailTask resendTask;
    /**
     * The last next-step text and resend flag shown; a non-zero id makes createContentView restore
     * that panel instead of starting over.
     */
    private int nextStepTextId = 0;
    private boolean resendAllowed;

    public static VowLoginFragment newInstance(VowAccountEvent event) {
        VowLoginFragment fragment = new VowLoginFragment();
        Bundle args = new Bundle();
        args.putParcelable("eventObject", event);
        fragment.setArguments(args);
        // The retained instance keeps vowEvent, the tasks and the next-step state across
        // configuration changes.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.dialog_vow_login, container, false);
        if (rootView != null) {
            // Restore the next-step view that was shown before the view was recreated
            if (nextStepTextId != 0) {
                showNextStep(resendAllowed, nextStepTextId);
            } else if (!SessionManager.isLoggedIn()) {
                bindButtons();
            } else if (!LocationHelper.hasVowAccess()) {
                startLoginCheck();
            }

            View resendButton = rootView.findViewById(IdResources.btn_vow_resend_email);
            if (resendButton != null) {
                resendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After a resend from this button, the email-sent confirmation is shown.
                        sendVerificationEmail(true);
                    }
                });
            }

            View okButton = rootView.findViewById(IdResources.btn_vow_okay);
            if (okButton != null) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOrPop();
                    }
                });
            }
        }
        return rootView;
    }

    @Override
    public int getLayoutId() {
        // Returns the vow_login_title string resource id rather than a layout id.
        return StringResources2.vow_login_title;
    }

    @Override
    protected void loadEventArgument() {
        if (getArguments() != null) {
            vowEvent = (VowAccountEvent) getArguments().getParcelable("eventObject");
        }
    }

    @Override
    public void onCancelClicked() {
        completeVowAccount(false);
    }

    /**
     * Cancelling the running tasks stops them from calling onPostExecute on the dismissed dialog;
     * failure is then reported with result code 1.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        if (resendTask != null) {
            resendTask.cancel(true);
        }
        completeVowAccount(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity; the email, username and password stored here back both the
        // login check and the resend request.
        prefs = getActivity().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Prefers the stored email and falls back to the username; missing values become empty strings
     * and are sent as they are.
     */
    protected void startLoginCheck() {
        String username = prefs.getString("email", "");
        if (TextUtils.isEmpty(username)) {
            username = prefs.getString("username", "");
        }
        String password = prefs.getString("password", "");
        loginTask = new LoginTask();
        loginTask.execute(username, password);
    }

    /**
     * The result code is 0 when the account has access and 1 otherwise, so cancelling posts 1.
     */
    protected void completeVowAccount(boolean hasAccount) {
        if (vowEvent == null) {
            vowEvent = new VowAccountEvent((FilterCriteria) null);
        }
        vowEvent.setResultCode(!hasAccount ? 1 : 0);
        NotificationEventBus.post(vowEvent);
        dismissOrPop();
    }

    @Override
    public void onAccountResult(boolean requiresLogin, boolean agreedToTerms) {
        if (LocationHelper.hasVowAccess()) {
            completeVowAccount(true);
        } else {
            AppConfig cfg = AppConfig.getInstance();
            if (!cfg.isEnabled("mraShowRegistrationFinishedAlert")) {
                if (cfg.isEnabled("mraRequireTermsOnRegistration") && !agreedToTerms) {
                    VowTermsDialogFragment.VowTermsCallback callback = new VowTermsDialogFragment.VowTermsCallback() {
                        @Override
                        public void onAccepted() {
                            sendVerificationEmail(true);
                        }

                        @Override
                        public void onDeclined() {
                            dismissOrPop();
                        }

                        @Override
                        public void onCancelled() {
                            dismissOrPop();
                        }
                    };
                    VowTermsDialogFragment terms = VowTermsDialogFragment.newInstance(callback);
                    FragmentNavigator.showDialog(getFragmentManager(), terms);
                } else {
                    showNextSteps(true);
                }
            } else {
                dismissOrPop();
            }
        }
    }

    /**
     * Uses the same stored credentials as startLoginCheck; the flag decides which confirmation
     * text follows a successful send.
     */
    protected void sendVerificationEmail(boolean showSentMessage) {
        String username = prefs.getString("email", "");
        if (TextUtils.isEmpty(username)) {
            username = prefs.getString("username", "");
        }
        String password = prefs.getString("password", "");
        resendTask = new ResendEmailTask(showSentMessage);
        resendTask.execute(username, password);
    }

    protected void showNextSteps(boolean allowResend) {
        showNextStep(allowResend, StringResources2.vow_next_step_text);
    }

    /**
     * Swaps the login form for the next-steps panel and sets its text. The state is recorded only
     * when the view exists, so createContentView can restore exactly this panel after recreation.
     */
    protected void showNextStep(boolean allowResend, int textId) {
        if (rootView != null) {
            View stepsContainer = rootView.findViewById(IdResources.vow_next_steps_container);
            if (stepsContainer != null) {
                stepsContainer.setVisibility(View.VISIBLE);
            }

            View loginContainer = rootView.findViewById(IdResources.vow_login_register_container);
            if (loginContainer != null) {
                loginContainer.setVisibility(View.GONE);
            }

            View resendButton = rootView.findViewById(IdResources.btn_vow_resend_email);
            if (resendButton != null) {
                resendButton.setVisibility(allowResend ? View.VISIBLE : View.GONE);
            }

            TextView stepText = (TextView) rootView.findViewById(IdResources.vow_next_step_text);
            if (stepText != null) {
                stepText.setText(textId);
            }

            nextStepTextId = textId;
            resendAllowed = allowResend;
        }
    }

    protected void showLoading(boolean show) {
        showLoadingMessage(show, StringResources2.vow_checking_account_status);
    }

    /**
     * Needs both the view and an activity. Showing the progress line also hides the next-steps
     * panel and the login form; hiding it touches only the progress line.
     */
    protected void showLoadingMessage(boolean show, int resourceId) {
        if (rootView != null && getActivity() != null) {
            ProgressTextView loading = (ProgressTextView) rootView.findViewById(IdResources.vow_request_loading);
            if (loading != null) {
                loading.setVisibility(show ? View.VISIBLE : View.GONE);
                loading.setText(getStringOrNull(resourceId));
            }

            if (show) {
                View nextSteps = rootView.findViewById(IdResources.vow_next_steps_container);
                if (nextSteps != null) {
                    nextSteps.setVisibility(View.GONE);
                }

                View loginForm = rootView.findViewById(IdResources.vow_login_register_container);
                if (loginForm != null) {
                    loginForm.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Logs in with the stored credentials and returns a string resource id for the error, or 0
     * when there is none.
     */
    class LoginTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            showLoading(true);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 0 means no error. A null response maps to the network message, and an error status
            // to the duplicate-account message when the server text mentions an existing account,
            // else to the check error. A success saves the session, and any other status also
            // returns 0. I/O and app exceptions become the network message.
            Integer errorId = 0;
            String username = params[0];
            String password = params[1];

            try {
                LoginClient client = new LoginClient();
                Login loginResponse = client.login(username, password);

                if (loginResponse == null) {
                    return StringResources2.network_problem;
                } else if ("error".equals(loginResponse.getStatus())) {

                    if (loginResponse.getErrorMessage() != null && loginResponse.getErrorMessage().contains("account already exists")) {
                        errorId = StringResources2.vow_registration_duplicate;
                    } else {
                        errorId = StringResources2.vow_check_error;
                    }
                } else if ("success".equals(loginResponse.getStatus())) {
                    SessionManager.saveSession(username, password, loginResponse, true);
                }

            } catch (IOException |
                    AldeVexException e) {
                e.printStackTrace();
                errorId = StringResources2.network_problem;
            }

            return errorId;
        }

        @Override
        protected void onPostExecute(Integer errorId) {
            showLoading(false);

            // On success the account state is evaluated again with both flags false.
            if (errorId != 0) {
                showErrorText(getStringOrNull(errorId), true);
            } else {
                onAccountResult(false, false);
            }
        }
    }

    /**
     * Requests the verification email by calling the registration client with the stored
     * credentials.
     */
    class ResendEmailTask extends AsyncTask<String, Void, Boolean> {
        private boolean showSentMessage;

        public ResendEmailTask(boolean showEmailSentMessage) {
            this.showSentMessage = showEmailSentMessage;
        }

        @Override
        protected void onPreExecute() {
            showLoadingMessage(true, StringResources2.vow_sending_email);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = false;
            String username = params[0];
            String password = params[1];

            RegistrationClient client = new RegistrationClient();
            ResponseStatus responseStatus = new ResponseStatus();
            try {
                responseStatus = client.register(username, password);
            } catch (IOException |
                    AldeVexException e) {
                e.printStackTrace();
            }

            // Success requires a non-null status that contains "success"; after an exception, the
            // ResponseStatus built before the call is checked instead.
            if (responseStatus != null && responseStatus.getStatus() != null && responseStatus.getStatus()
                    .contains("success")) {
                success = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The resend button stays hidden either way: showSentMessage picks the email-sent
            // text, otherwise the standard next-steps text is shown. A failure shows the request
            // error instead.
            showLoading(false);

            if (success) {
                if (showSentMessage) {
                    showNextStep(false, StringResources2.vow_email_sent_message);
                } else {
                    showNextSteps(false);
                }
                HsAnalytics.trackEvent("account", "vow registration");
            } else {
                showErrorText(getStringOrNull(StringResources2.vow_request_error), true);
            }
        }
    }
}
