package com.aldevex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.BaseApplication;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.config.AppConfig;
import com.aldevex.http.FeedbackApi;
import com.aldevex.session.SessionManager;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Dialog that collects feedback text and, when the app config enables it, an optional reply email,
 * then sends both in the background.
 */
public class FeedbackDialogFragment extends BaseDialogFragment
{
    public static final String TAG = FeedbackDialogFragment.class.getSimpleName();

    //region Fields
    private SubmitFeedbackTask submitTask; // AsyncTask for submitting the feedback
    private TextInputLayout feedbackWrapper;
    private TextInputLayout emailWrapper;
    //endregion Fields

    //region Helper Methods
    /**
     * Returns an empty string if str is null or empty. Otherwise, returns str with the first
     * letter capitalized.
     */
    private String capitalizeFirst(String str)
    {
        // Only the first character is changed and the rest is kept as is. For example, "maker"
        // becomes "Maker".
        if(str == null || str.length() == 0)
            return "";

        char first = str.charAt(0);
        if(Character.isUpperCase(first))
            return str;
        else
            return Character.toUpperCase(first) + str.substring(1);
    }
    /**
     * Reads text from a TextInputLayout's inner EditText or from a plain TextView. A null view,
     * any other view type, or a layout with no EditText gives "". The result is trimmed and is
     * never null.
     */
    private String getTrimmedText(View v)
    {
        String text = null;
        if(v != null)
        {
            TextView box = null;
            if(v instanceof TextInputLayout)
            {
                box = ((TextInputLayout) v).getEditText();
            }
            else if(v instanceof TextView)
            {
                box = (TextView) v;
            }
            if(box != null)
            {
                text = box.getText().toString();
            }
        }
        if(text != null)
            text = text.trim();
        else text = "";
        return text;
    }
    //endregion Helper Methods

    //region Constructor
    public static FeedbackDialogFragment newInstance()
    {
        FeedbackDialogFragment me = new FeedbackDialogFragment();
        Bundle args = new Bundle();
        me.setArguments(args);
        // Retaining the instance keeps this fragment, and its submitTask field, across
        // configuration changes.
        me.setRetainInstance(true);
        me.setSoftInputAdjust(true);
        return me;
    }
    //endregion Constructor

    /**
     * Returns true if the given email string is absent (null or empty) or otherwise has a valid
     * format.
     */
    private boolean isValidEmailOrEmpty(String email)
    {
        // An empty email counts as valid because the email is optional.
        return TextUtils.isEmpty(email) || (EmailUtils.isValidEmail(email));
    }

    /**
     * Report this fragment doesn't have a specific layout ID.
     *
     * @return Layout.
     */
    @Override
    public int getLayoutId()
    {
        // We instead use createContentView below.
        return 0;
    }

    @Override
    public int getAlertContainerId()
    {
        return -9999;
    }

    @Override
    public int getPlainContainerId()
    {
        return -9999;
    }

    /**
     * Inflates the feedback layout and wires up its submit button and input fields.
     *
     * @param inflater The inflater this fragment should use.
     * @param container The container the inflated view will eventually be placed in.
     * @param savedInstanceState Saved instance state, if any.
     *
     * @return The content view.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutResources.dialog_app_feedback, container, false);

        if(view != null)
        {
            // Wire up the submit button.
            View b = view.findViewById(IdResources.submit_button);
            if(b != null)
            {
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        submitFeedback();
                    }
                });
            }

            // Show a wrapper for the feedback text.
            feedbackWrapper = (TextInputLayout) view.findViewById(IdResources.app_feedback_wrapper);

            // Possibly show a wrapper for the feedback email.
            if (AppConfig.getInstance().getBoolean("mraAppFeedbackIncludeEmail"))
            {
                emailWrapper = (TextInputLayout) view.findViewById(IdResources.app_feedback_email_wrapper);
                emailWrapper.setVisibility(View.VISIBLE);
                if(emailWrapper.getEditText() != null)
                {
                    // Try to populate the email box.
                    String email = SessionManager.getEmail();
                    // A stored session email that is badly formed is not pre-filled, so an invalid
                    // value never appears as a default.
                    if(isValidEmailOrEmpty(email))
                    {
                        emailWrapper.getEditText().setText(email);
                    }
                }
            }
        }

        return view;
    }

    //region You must override
    @Override
    public String getFragmentTag()
    {
        return TAG;
    }
    //endregion You must override

    //region Submit feedback
    protected String getDeviceName()
    {
        // The prefix check is case-sensitive. For example, manufacturer "maker" with model "maker
        // X1" gives "Maker X1", while model "X1" gives "Maker X1" through the other branch.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalizeFirst(model);
        }
        else
        {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }
    /**
     * Checks run in order, feedback first and then email. The first failure marks its field and
     * returns before any task starts.
     */
    public void submitFeedback()
    {
        String text = getTrimmedText(feedbackWrapper);
        if (TextUtils.isEmpty(text))
        {
            feedbackWrapper.setError("Please enter your feedback");
            ViewUtils.highlightError(ViewUtils.ErrorType.Generic,feedbackWrapper);
            return;
        }
        else
        {
            feedbackWrapper.setErrorEnabled(false);
        }
        // If the email was included, check its validity.
        String email = getTrimmedText(emailWrapper);
        if(!isValidEmailOrEmpty(email))
        {
            emailWrapper.setError("Invalid email entered");
            ViewUtils.highlightError(ViewUtils.ErrorType.Email,emailWrapper);
            return;
        }
        else if(emailWrapper != null)
        {
            emailWrapper.setErrorEnabled(false);
        }
        // Remove keyboard
        SoftKeyboardPadding.hideKeyboard(emailWrapper);
        // Put together the message and send it off
        submitTask = new SubmitFeedbackTask();
        // params[0] is the non-empty feedback text. params[1] is the trimmed email, possibly "".
        submitTask.execute(text, email);
    }

    //endregion Submit feedback

    //region SubmitFeedbackTask Class
    class SubmitFeedbackTask extends AsyncTask<String, String, Boolean>
    {
        ProgressDialog progressDialog;
        @Override
        public void onPreExecute()
        {
            // When the fragment is detached no progress dialog is shown, and onPostExecute handles
            // the null.
            if(getActivity() != null)
            {
                progressDialog = ProgressDialog.show(getActivity(), "", getStringOrNull(StringResources2.app_feedback_submit_progress));
            }
        }
        @Override
        protected Boolean doInBackground(String... params)
        {
            // The offset is fixed with no daylight saving, and "hh ... aa" gives a 12-hour clock.
            // For example, 15:05:09 at that offset prints as "03:05:09 PM" after the date.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-5:00"));
            String submitDate = sdf.format(new Date());
            try
            {
                FeedbackApi api = new FeedbackApi();

                // If from was received, construct the "by" string.
                String by = "";
                if(params.length > 1 && !TextUtils.isEmpty(params[1]))
                    by = "by: " + params[1] + " ";

                // Add all the extra stuff we can capture to the message.
                String message = String.format(Locale.getDefault(),
                    "%s\nVersion: %s on %s, OS %s\nSubmitted %son %s",
                    params[0],
                    BaseApplication.getVersionName(),
                    getDeviceName(),
                    Build.VERSION.SDK_INT,
                    by,
                    submitDate);

                Timber.d("Feedback = " + message);

                // The send waits one second. An interrupt here lands in the catch below and counts
                // as failure.
                Thread.sleep(1000);
                Boolean result = api.sendFeedback(message);
                return result;
            }
            catch (Exception e)
            {
                // Any failure counts as an unsuccessful submission.
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
            }
            if(!result)
            {
                showErrorMessage(StringResources2.app_feedback_submit_error, false);
            }
            else
            {
                showErrorDialog(
                    StringResources2.app_feedback_success_title,
                    StringResources2.app_feedback_success_message,
                    true);
            }
        }
    }
    //endregion SubmitFeedbackTask Class

    //region Fragment Lifecycle
    @Override
    public void onStop()
    {
        super.onStop();

        // Stopping the fragment cancels any submission still in flight and dismisses its progress
        // dialog.
        if(submitTask != null && submitTask.progressDialog != null)
        {
            submitTask.progressDialog.dismiss();
        }
        TaskUtils.cancelTask(submitTask, true);
    }
    //endregion Fragment Lifecycle
}
