/*
 * Shows a mortgage lead form in a dialog fragment and sends it in the background.
 * createContentView adds a MortgageRequestView to the form container and registers the fragment as
 * its submit listener. Each submit starts a MortgageSubmitTask, which posts the form data to a
 * configured URL, extended with the listing from the annotation that onCreate reads when one is
 * present. The task holds the activity and button weakly and shows the outcome in an alert whose
 * close button finishes the activity; onStop cancels it and hides the keyboard.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldevex.DimenRes;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.listingdetails.views.MortgageRequestView;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.widgets.ProgressTextView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MortgageRequestFragment extends BaseDialogFragment implements MortgageRequestView.OnSubmitButtonClickedListener {
    public static final String TAG = MortgageRequestFragment.class.getSimpleName();

    /**
     * Null when newInstance got no annotation, because then no arguments are set.
     */
    private HomeAnnotation annotation;

    private ViewGroup rootView;

    private MortgageSubmitTask submitTask;

    /**
     * Create a new instance of this fragment.
     * @param annotation The annotation, or null.
     * @return The new fragment.
     */
    public static MortgageRequestFragment newInstance(HomeAnnotation annotation) {
        MortgageRequestFragment fragment = new MortgageRequestFragment();

        // Arguments are set only with an annotation, so getArguments can return null in onCreate.
        if (annotation != null) {
            Bundle args = new Bundle(1);
            args.putParcelable("annotation", annotation);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(LayoutResources.fragment_mortgage_request_form, container, false);

        ViewGroup formContainer = (ViewGroup) rootView.findViewById(IdResources.form_container);
        MortgageRequestView form = new MortgageRequestView(inflater.getContext());
        // The same large padding is applied to all four sides of the form.
        int padding = getResources().getDimensionPixelOffset(DimenRes.large_padding);
        form.setPadding(padding, padding, padding, padding);
        formContainer.addView(form);
        form.setOnSubmitButtonClickedListener(this);

        return rootView;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return StringResources2.mortgage_lead_form_title;
    }

    @Override
    public void onSubmitButtonClicked(ProgressTextView button, Map<String, String> formData, com.aldevex.search.HomeAnnotation annotation) {
        // Uses the annotation read from the arguments, not the one passed with the click. Each
        // submit replaces the task reference, so onStop cancels only the latest task.
        submitTask = new MortgageSubmitTask(getActivity(), button, formData, this.annotation);
        // The empty array only fits the String parameter type; doInBackground ignores its
        // arguments.
        submitTask.execute(new String[] {});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            annotation = args.getParcelable("annotation");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping cancels the pending submit task and then hides the soft keyboard from the
        // form's root view.
        TaskUtils.cancel(submitTask, true);
        SoftKeyboardPadding.hideKeyboard(rootView);
    }

    /**
     * Static, so it holds no fragment reference; the activity and button are weak references, so
     * they can be collected while the post runs.
     */
    static class MortgageSubmitTask extends AsyncTask<String, Void, Exception> {
        private final WeakReference<Activity> activityRef;
        private final WeakReference<ProgressTextView> progressViewRef;
        private final Map<String, String> formData;
        private final HomeAnnotation annotation;

        private final String errorMessage;

        MortgageSubmitTask(Activity activity, ProgressTextView progress, Map<String, String> formData, HomeAnnotation annotation) {
            this.formData = formData;
            activityRef = new WeakReference<Activity>(activity);
            progressViewRef = new WeakReference<ProgressTextView>(progress);
            this.annotation = annotation;

            // Resolved here, with a live activity, so the background thread needs no context;
            // activity must be non-null at construction.
            errorMessage = activity.getString(StringResources2.mortgage_request_error_message);
        }

        @Override
        protected Exception doInBackground(String... args) {
            try {
                AppConfig cfg = AppConfig.getInstance();
                String url = cfg.getString("mraMortgageRequestUrl");
                // Example: listing source "mls" and id 42 turn base URL U into U/mls/42; with no
                // annotation or an id of 0 the base URL is used.
                if (annotation != null && annotation.getListingId() != 0) {
                    url += "/" + annotation.getListingSource() + "/" + annotation.getListingId();
                }

                // A null status counts as success; only a status that reports an error fails the
                // request.
                ResponseStatus status = new ResponseStatusMapper().parseResponseStatus(BaseHttpService.getInstance().post(url, formData));

                if (status != null && status.hasErrorStatus()) {
                    String message = status.getMessage();
                    // The server's message is used when present; otherwise the generic error text.
                    return new AldeVexException(message == null ? errorMessage : message);
                }

                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // Any thrown failure, such as a network or parsing error, is reported with the
                // generic message only.
                return new AldeVexException(errorMessage);
            }
        }

        @Override
        protected void onPostExecute(Exception lastError) {
            ProgressTextView progress = progressViewRef.get();
            if (progress != null) {
                progress.setIsLoading(false);
            }

            final Activity activity = activityRef.get();
            // No alert appears when the activity is gone, but the success event below is still
            // tracked.
            if (activity != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                if (lastError == null) {
                    alert.setTitle(StringResources2.mortgage_request_success_title);
                    alert.setMessage(StringResources2.mortgage_request_success_message);
                } else {
                    alert.setTitle(StringResources2.mortgage_request_error_title);
                    alert.setMessage(lastError.getMessage());
                }

                alert.setPositiveButton(StringResources2.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the alert finishes the whole activity, after success or error
                        // alike.
                        activity.finish();
                    }
                });

                alert.show();
            }

            if (lastError == null) {
                // Analytics are recorded only for a successful submission.
                HsAnalytics.trackListingEvent("mortgage calculator", "submit lead form", null, null, null, annotation);
            }
        }

        @Override
        protected void onPreExecute() {
            ProgressTextView progress = progressViewRef.get();
            if (progress != null) {
                // Blocks further taps and shows the progress text while the post runs.
                progress.setClickable(false);
                progress.setLoading(true,
                        progress.getContext().getString(StringResources2.mortgage_lead_submit_progress_text));
            }
        }
    }
}
