/*
 * Runs the agent sign-in screen. The login button checks the typed username and password, then
 * LoginTask calls SecurityManager.login on a background thread while a progress dialog shows. On
 * success it stores or clears the saved password when mraSavePassword is on, returns RESULT_OK and
 * finishes. An ExpiredSubscriptionException opens a trial or expiry screen chosen by its error
 * code, with requests 6 and 7 coming back to onActivityResult. onCreate decides how Back and
 * Cancel leave the screen, and stored values live in APP_PREFS.
 */
package com.aldevex.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.ExpiredSubscriptionException;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;

import java.io.IOException;

public class AgentLoginActivity extends BaseActivity {

    /**
     * Set by the login button just before LoginTask starts and read by that task, including the
     * rerun after a started trial, so they hold the last submitted entry.
     */
    private String username;
    private String password;
    /**
     * Mirrors the save-password checkbox; stays false when the checkbox or the save feature is
     * absent.
     */
    private boolean rememberPassword;
    /**
     * Null until the first LoginTask starts; dismissAlert checks for that.
     */
    private ProgressDialog progressDialog;
    private boolean showHomeButton = true;

    /**
     * Returns the caught exception instead of throwing it, so onPostExecute on the UI thread can
     * pick the outcome: null means the login worked. Only IOException and AldeVexException are
     * caught here.
     */
    class LoginTask extends AsyncTask<String, Void, Exception> {

        @Override
        protected Exception doInBackground(String... params) {
            try {
                // Uses the username and password fields, not the task parameters, which are never
                // passed.
                com.aldevex.security.SecurityManager.getInstance().login(username, password);
            } catch (IOException | AldeVexException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
                dismissAlert();

                if (result == null) {
                    // When the setting is off the stored password is left as it is.
                    if (AppConfig.getInstance().getBoolean("mraSavePassword")) {
                        SharedPreferences.Editor editor = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit();
                        if (rememberPassword) {
                            editor.putString("savedPassword", password);
                        } else {
                            editor.remove("savedPassword");
                        }
                        editor.apply();
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (result instanceof ExpiredSubscriptionException) {
                    ExpiredSubscriptionException e = (ExpiredSubscriptionException) result;
                    // Code 0 starts a trial and waits for request 7, code 1 shows the expired
                    // trial screen under request 6, and code 2 shows the expired subscription
                    // screen without waiting for a result. Any other code only closes the dialog.
                    if (e.getErrorCode() == 0) {
                        // The trial is started for the user name stored here.
                        getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit().putString("username", username).apply();
                        Intent intent = new Intent(AgentLoginActivity.this, StartTrialActivity.class);
                        intent.putExtra("trialEmail", e.getEmailAddress());
                        startActivityForResult(intent, 7);
                    } else if (e.getErrorCode() == 1) {
                        Intent intent = new Intent(AgentLoginActivity.this, ExpiredTrialActivity.class);
                        intent.putExtra("trialEmail", e.getEmailAddress());
                        startActivityForResult(intent, 6);
                    } else if (e.getErrorCode() == 2) {
                        Intent intent = new Intent(AgentLoginActivity.this, ExpiredSubscriptionActivity.class);
                        intent.putExtra("trialEmail", e.getEmailAddress());
                        startActivity(intent);
                    }
                } else {
                    showError(result.getMessage(), false);
                }
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(AgentLoginActivity.this, "",
                    getString(StringResources2.authenticating));
        }

    }

    @Override
    public void dismissAlert() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Requests 6 and 7 are the ones started from LoginTask after an expired-subscription
        // error; other codes go to the base class.
        switch (requestCode) {
        case 6:
            // Leaving the expired trial screen logs out whatever result it returns.
            com.aldevex.security.SecurityManager.getInstance().logout();
            break;
        case 7:
            // A started trial counts as a login: the login runs again, now inside the trial. Any
            // other result logs out.
            if (resultCode == RESULT_OK) {
                new LoginTask().execute();
            } else {
                com.aldevex.security.SecurityManager.getInstance().logout();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // For an agent role, or without a cancel button unless the interface version is 2, Back
        // also opens the device home screen in a fresh task.
        if (showHomeButton) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.activity_agent_login);
        ImageView iconView = findViewById(IdResources.logo);
        if (iconView != null) {
            // A value of 0 means no logo is configured, so the layout's own image stays.
            int iconResId = AppConfig.getInstance().getDrawableResource("mraLoginLogo");
            if (iconResId != 0) {
                iconView.setImageResource(iconResId);
            }
        }

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);

        // The expiredTrial extra opens the expired trial screen at once with the stored agent
        // email; the login form below is still set up behind it.
        if (getIntent() != null && getIntent().getBooleanExtra("expiredTrial", false)) {
            Intent intent = new Intent(this, ExpiredTrialActivity.class);
            intent.putExtra("agentEmail", prefs.getString("agentEmail", ""));
            startActivity(intent);
        }

        final TextView usernameView = findViewById(IdResources.username);
        final TextView passwordView = findViewById(IdResources.password);

        usernameView.setText(prefs.getString("username", ""));
        if (AppConfig.getInstance().getBoolean("mraSavePassword")) {
            View savePasswordLayout = findViewById(IdResources.save_password_layout);
            if (savePasswordLayout != null) {
                savePasswordLayout.setVisibility(View.VISIBLE);
            }

            String password = prefs.getString("savedPassword", "");
            passwordView.setText(password);

            CheckBox savePasswordCheckBox = findViewById(IdResources.save_password_checkbox);
            if (savePasswordCheckBox != null) {
                savePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        rememberPassword = isChecked;
                    }
                });
                // Setting the state after the listener is attached keeps rememberPassword in step
                // with the box: a stored non-empty password starts it checked.
                savePasswordCheckBox.setChecked(!TextUtils.isEmpty(password));
            }
        }

        Button btnLogin = findViewById(IdResources.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The username is trimmed and the password is not, so "  ann " becomes "ann" while
                // spaces in a password count.
                username = usernameView.getText().toString().trim();
                password = passwordView.getText().toString();

                // Username is checked before password, so an empty form reports only the missing
                // username.
                if (TextUtils.isEmpty(username)) {
                    showError("Please enter your username", false);
                } else if (TextUtils.isEmpty(password)) {
                    showError("Please enter your password", false);
                } else {
                    new LoginTask().execute();
                }
            }
        });

        Button btnCancel = findViewById(IdResources.btn_cancel);
        if (btnCancel != null) {
            String role = prefs.getString("role", "");
            // The agent role hides Cancel and makes Back go home; any other role, including none
            // stored, shows Cancel, which returns RESULT_CANCELED with the launching intent.
            showHomeButton = "agent".equals(role);

            btnCancel.setVisibility(showHomeButton ? View.GONE : View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getIntent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        } else {
            // Without a cancel button, going back leads home unless the interface version is 2.
            int aiv = AppConfig.getInstance().getInt("mraAppInterfaceVersion");
            showHomeButton = aiv != 2;
        }
    }
}
