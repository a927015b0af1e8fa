/*
 * Collects an email address, checks it locally and sends a password reset request on a background
 * task, then either swaps the form for a success message or shows the server error in an alert.
 * createContentView wires the reset button to validateEmail and a fresh ResetPasswordTask,
 * cancelling any earlier task held in the shared resetTask field. The task toggles the button's
 * loading state around the request and reads the fragment's views when it finishes. A showTitle
 * argument set by newInstance decides whether the title is visible.
 */
package com.aldevex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevex.LayoutResources;
import com.aldevex.IdResources;
import com.aldevex.apis.agent.AgentApiClient;
import com.aldevex.models.ResponseStatus;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ProgressButton;

public class ForgotPasswordFragment extends BaseDialogFragment {

    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    protected TextView emailField;
    protected ProgressButton resetButton;
    /**
     * The task in flight, or null once it has finished or been cancelled.
     */
    protected ResetPasswordTask resetTask;
    private View formContainer, successMessage;
    private TextView errorText;

    public static ForgotPasswordFragment newInstance(boolean includeTitle) {

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();

        // Read back in createContentView; without this key the title stays hidden.
        args.putBoolean("showTitle", includeTitle);
        fragment.setArguments(args);

        return fragment;
    }

    public ForgotPasswordFragment() {
        super();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View output = inflater.inflate(LayoutResources.fragment_forgot_password, container, false);

        if(output != null){
            formContainer = output.findViewById(IdResources.form_container);
            successMessage = output.findViewById(IdResources.success_message);
            errorText = (TextView) output.findViewById(IdResources.error_text);
            emailField = (TextView) output.findViewById(IdResources.email_field);
            resetButton = (ProgressButton) output.findViewById(IdResources.reset_password_button);

            if(resetButton != null){
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //hit the server up with a reset password request
                        if(validateEmail()){
                            //try to cancel in case there was a request already in progress
                            if(resetTask != null){
                                // cancel(true) also interrupts the old task's thread, and
                                // AsyncTask then calls onCancelled for it instead of
                                // onPostExecute.
                                resetTask.cancel(true);
                            }

                            resetTask = new ResetPasswordTask();
                            // The field text is passed as a CharSequence and converted to a String
                            // inside doInBackground.
                            resetTask.execute(emailField.getText());
                        }
                    }
                });

            }

            TextView title = (TextView) output.findViewById(IdResources.fragment_title);
            // The title is visible only when the argument exists and is true; missing arguments or
            // a missing key hide it.
            if(getArguments() != null && getArguments().containsKey("showTitle")){
                if(getArguments().getBoolean("showTitle")){
                    title.setVisibility(View.VISIBLE);
                }else{
                    title.setVisibility(View.GONE);
                }
            }else{
                title.setVisibility(View.GONE);
            }

        }

        return output;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public void showSuccess(boolean success){
        if(formContainer != null && successMessage != null){
            if(success){
                //hide the form container and show the success content
                ViewUtils.swapVisibility(formContainer, successMessage);
            }else{
                // Reverse swap: hides the success message and shows the form again.
                ViewUtils.swapVisibility(successMessage, formContainer);
            }
        }
    }

    protected boolean validateEmail(){
        boolean didSucceed = true;
        // With no email field the check passes. An invalid address highlights the field and shows
        // the fixed error text.
        if(emailField != null){
            if(!EmailUtils.isValidEmail(String.valueOf(emailField.getText()))){
                ViewUtils.highlightError(ViewUtils.ErrorType.Email, errorText, emailField);
                ViewUtils.showErrorText("ENTER A VALID EMAIL", errorText, emailField);
                didSucceed = false;
            }
        }

        return didSucceed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, and with it resetTask, is kept across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the keyboard for the email field as soon as the view exists.
        ViewUtils.setKeyboardVisible(getActivity(), emailField,true);
    }

    class ResetPasswordTask extends AsyncTask<CharSequence, Void, ResponseStatus>{

        @Override
        protected ResponseStatus doInBackground(CharSequence... params) {
            try {
                // The request goes out three seconds after the task starts; an interrupt during
                // this wait is only logged, and the request is still sent.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return AgentApiClient.getInstance().resetPassword(String.valueOf(params[0]));
        }

        @Override
        public void onPostExecute(ResponseStatus status){
            if(resetButton != null){
                // Loading ends whatever the outcome, including a null status, which shows nothing
                // else.
                resetButton.setIsLoading(false);
            }
            if(!isCancelled()){
                if(status != null){
                    // A status of "success" in any letter case counts as success. Otherwise the
                    // error text falls back to the message when it is empty, and the alert uses
                    // the status's error title.
                    if("success".equalsIgnoreCase(status.getStatus())){
                        showSuccess(true);
                    }else{
                        String error = status.getError();
                        if(TextUtils.isEmpty(error)){
                            error = status.getMessage();
                        }
                        showAlertDialog(status.getErrorTitle(), error, false);
                    }
                }
            }

            resetTask = null;
        }

        @Override
        public void onCancelled(){
            resetTask = null;
        }

        @Override
        public void onPreExecute(){
            // Skipped when the fragment is detached; otherwise shows the busy label and hides the
            // keyboard.
            if(getActivity() != null){
                resetButton.setLoading(true, "Requesting reset...");
                ViewUtils.setKeyboardVisible(getActivity(), resetButton, false);
            }
        }
    }

}
