/*
 * Shows a login form in a dialog fragment and signs the user in through SecurityManager on a
 * background AsyncTask. createContentView binds the views and applies the optional arguments:
 * username, error flag, title flag and forgot-password flag. The login button runs validateFields
 * and then attemptLogin, which starts a LoginTask. That task puts the shared login button into a
 * loading state, hides the keyboard, and on completion either reports to the LoginCallback held in
 * listener2 or shows an alert with the failure message.
 */
package com.aldevex.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.security.SecurityManager;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ProgressButton;
import com.aldevex.widgets.links.LinkClickListener;

import java.io.IOException;

public class LoginFragment extends BaseDialogFragment
{
    public static final String TAG = LoginFragment.class.getSimpleName();
    private ProgressButton loginButton;
    private TextView errorText;
    protected TextView usernameField;
    protected TextView passwordField;
    /**
     * Receives the forgot-password, login-success and chat-required callbacks; every use checks
     * for null, so with no listener set those events are simply dropped.
     */
    protected LoginCallback listener2;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        if (rootView != null)
        {
            errorText = (TextView) rootView.findViewById(R.id.error_text);
            usernameField = (TextView) rootView.findViewById(R.id.username_field);
            passwordField = (TextView) rootView.findViewById(R.id.password_field);

            View forgotView = rootView.findViewById(R.id.forgot_password_button);

            if (forgotView != null)
            {
                Bundle args = getArguments();
                // getBoolean returns false for a missing key, so the forgot-password link stays
                // visible unless this argument is explicitly true.
                if (args != null && args.getBoolean("extra_hideForgotPassword"))
                {
                    forgotView.setVisibility(View.GONE);
                }
                else
                {
                    forgotView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (listener2 != null)
                            {
                                listener2.onForgotPassword();
                            }
                        }
                    });
                }

            }

            loginButton = (ProgressButton) rootView.findViewById(R.id.login_button);

            if (loginButton != null)
            {
                loginButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        boolean validationSuccess = validateFields();

                        if (validationSuccess)
                        {
                            // Only usernameField is checked here because validateFields already
                            // returns false when either field is null, so this branch runs only
                            // with both fields present.
                            if (usernameField != null)
                            {
                                CharSequence username = usernameField.getText();
                                CharSequence password = passwordField.getText();
                                attemptLogin(username, password);
                            }
                        }
                    }
                });
            }

            // Applied after the fields are bound, since setUsername writes into usernameField and
            // moves focus to passwordField.
            Bundle bundle = getArguments();
            if (bundle != null)
            {
                // pre-populate the username field
                String username = bundle.getString("username");
                setUsername(username);

                // display an error message if requested
                boolean showError = bundle.getBoolean("extra_showErrorMessage");
                if (showError)
                {
                    ViewUtils.showErrorText("Email and/or password not correct", errorText);
                }
            }

            TextView title = (TextView) rootView.findViewById(R.id.fragment_title);
            // The title is shown only when extra_showTitle is present and true; a missing key or
            // missing arguments hide it.
            if (getArguments() != null && getArguments().containsKey("extra_showTitle"))
            {
                boolean showTitle = getArguments().getBoolean("extra_showTitle");
                if (showTitle)
                {
                    title.setVisibility(View.VISIBLE);
                }
                else
                {
                    title.setVisibility(View.GONE);
                }
            }
            else
            {
                title.setVisibility(View.GONE);
            }

            TextView termsAndLinkView = (TextView) rootView.findViewById(R.id.terms_conditions_text_and_link);
            // Without a configured terms-of-use URL the whole terms line is hidden rather than
            // shown without a link.
            String termsOfUseUrl = AppConfig.getInstance().getString("mraTermsOfUseUrl");
            String title2 = AppConfig.getInstance().getAppName();

            if (termsAndLinkView != null)
            {
                if(termsOfUseUrl != null){
                    // The string resource takes the app name and the URL as its two format
                    // arguments.
                    String formattedString = getString(R.string.mls_login_terms_and_link_text, title2, termsOfUseUrl);
                    CharSequence charSequence = ViewUtils.createLinkedText(formattedString, new LinkClickListener()
                    {
                        @Override
                        public void onLinkClick(String url)
                        {
                            // A tapped link opens ListingDetailsActionActivity with the URL
                            // wrapped in an Action inside a WidgetActionEvent under the
                            // widgetAction extra.
                            Intent intent = new Intent(getActivity(), ListingDetailsActionActivity.class);
                            WidgetActionEvent event = new WidgetActionEvent(new Action(url));
                            intent.putExtra("widgetAction", event);
                            startActivity(intent);
                        }
                    });
                    termsAndLinkView.setText(charSequence);
                    // LinkMovementMethod lets the link spans in this TextView receive taps.
                    termsAndLinkView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {

                    termsAndLinkView.setVisibility(View.GONE);
                }

            }
        }
        return rootView;
    }

    @Override
    public String getFragmentTag()
    {
        return TAG;
    }

    @Override
    public int getLayoutId()
    {
        return R.string.login;
    }

    protected ProgressButton getLoginButton()
    {
        return loginButton;
    }

    /**
     * Starts a LoginTask with the given username and password
     */
    protected void attemptLogin(CharSequence username, CharSequence password)
    {
        // Each call creates a new LoginTask, since an AsyncTask instance can be executed only
        // once.
        new LoginTask().execute(username, password);
    }

    public void showUsernameKeyboard(boolean show)
    {
        ViewUtils.setKeyboardVisible(getActivity(), usernameField, show, 0L);
    }

    public void setListener(LoginCallback listener)
    {
        this.listener2 = listener;
    }

    /**
     * Pre-populates the username field and puts the focus on the password field.
     */
    public void setUsername(String username)
    {
        if (usernameField != null)
        {
            usernameField.setText(username);
        }
        if (passwordField != null)
        {
            passwordField.requestFocus();
        }
    }

    /**
     * validates that username and password given are not empty
     *
     * @return true if both fields are valid
     */
    protected boolean validateFields()
    {
        // If either field is null the method falls through to false without showing any error.
        if (usernameField != null && passwordField != null)
        {
            boolean usernameEmpty = TextUtils.isEmpty(usernameField.getText());
            boolean passwordEmpty = TextUtils.isEmpty(passwordField.getText());

            // When both are empty, both fields are highlighted with one combined message;
            // otherwise only the empty field is highlighted and named.
            if (!usernameEmpty && !passwordEmpty)
            {
                return true;
            }
            else if (usernameEmpty && passwordEmpty)
            {
                ViewUtils.highlightError(ViewUtils.ErrorType.Generic, errorText, usernameField, passwordField);
                ViewUtils.showErrorText("ENTER AN EMAIL AND PASSWORD", errorText, usernameField, passwordField);
            }
            else if (usernameEmpty)
            {
                ViewUtils.highlightError(ViewUtils.ErrorType.Generic, errorText, usernameField);
                ViewUtils.showErrorText("ENTER AN EMAIL", errorText, usernameField);
            }
            else
            {
                ViewUtils.highlightError(ViewUtils.ErrorType.Generic, errorText, passwordField);
                ViewUtils.showErrorText("ENTER A PASSWORD", errorText, passwordField);
            }
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The keyboard is raised for the username field as soon as the view exists; LoginTask
        // lowers it again when a login starts.
        showUsernameKeyboard(true);
    }

    private enum LoginState
    {
        SUCCESS,
        BAD_CREDENTIALS,
        NO_CHAT,
    }

    /**
     * Only doInBackground runs off the main thread; onPreExecute and onPostExecute run on the main
     * thread and are the only parts that touch views.
     */
    class LoginTask extends AsyncTask<CharSequence, Void, LoginState>
    {
        private ProgressButton button;
        private OnBoardingAction onBoardingAction;
        private Exception error;

        LoginTask()
        {
            // The button is captured at construction, before execute, so the same instance is put
            // into and later taken out of the loading state.
            button = getLoginButton();
        }

        @Override
        protected LoginState doInBackground(CharSequence... params)
        {
            LoginState status;
            try
            {
                CharSequence username = params[0];
                CharSequence password = params[1];
                // params[0] is the username and params[1] the password, in the order attemptLogin
                // passes them; success is assumed whenever login returns without throwing.
                SecurityManager.getInstance().login(username.toString(), password.toString());
                status = LoginState.SUCCESS;

            }
            catch (AldeVexException | IOException e)
            {
                // Either exception type is treated as bad credentials, and the exception is kept
                // so onPostExecute can show its message.
                error = e;
                status = LoginState.BAD_CREDENTIALS;
            }

            return status;

        }

        @Override
        public void onPostExecute(LoginState state)
        {
            if (button != null)
            {
                // Loading is cleared before the cancellation check, so a cancelled task still
                // releases the button.
                button.setIsLoading(false);
            }

            if (isCancelled())
            {
                return;
            }
            switch (state)
            {
                case BAD_CREDENTIALS:
                    String errorMessage = "The email and password didn't match an account. Please try again.";
                    // On this path error holds the exception caught in doInBackground, so its
                    // message replaces the default text.
                    if (error instanceof AldeVexException || error instanceof IOException)
                    {
                        errorMessage = error.getMessage();
                    }
                    showAlertDialog("Oh no!", errorMessage, false);

                    break;
                case SUCCESS:
                    if (listener2 != null)
                    {
                        listener2.onLoginSuccess();
                    }
                    break;
                case NO_CHAT:
                    if(listener2 != null){
                        listener2.onChatRequired(onBoardingAction);
                    }
                    break;
            }
        }

        @Override
        public void onPreExecute()
        {
            // Shows the checking-credentials label on the button before the background login
            // begins.
            button.setLoading(true, getString(R.string.checking_your_credentials));
            showUsernameKeyboard(false);
        }
    }

    /**
     * Implemented by the host and registered through setListener; every call site shown here runs
     * on the main thread.
     */
    public interface LoginCallback
    {
        void onForgotPassword();

        void onChatRequired(OnBoardingAction onBoardingAction);

        void onLoginSuccess();
    }
}
