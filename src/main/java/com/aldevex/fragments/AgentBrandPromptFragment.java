/*
 * Shows a dialog that asks the user to accept an agent's branding. On start, LoadPromptTask posts
 * the stored credentials and the agent id to a brand-prompt endpoint. It fills the dialog's title,
 * message and button labels from the response's "confirm" object, and only the progress view is
 * shown until then. The okay button runs UpdateAccountTask, and a returned brand name is applied
 * through applyBrand, which ends in onAccept. Failed or empty responses, task cancellation and the
 * cancel button report onDecline to the listener instead.
 */
package com.aldevex.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevex.BaseApplication;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.agent.AgentApiClient;
import com.aldevex.branding.AgentBranding;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ResponseParser2;
import com.aldevex.models.Agent;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.widgets.ProgressTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentBrandPromptFragment extends BaseDialogFragment {

    public static final String TAG = AgentBrandPromptFragment.class.getSimpleName();

    /**
     * Read from the arguments in createContentView. It can be null, in which case LoadPromptTask
     * sends no agent_id and onCancel logs a different analytics detail.
     */
    protected Agent agent;

    /**
     * Both tasks are kept in fields so that onCancel can cancel whichever is still running.
     */
    protected LoadPromptTask loadPromptTask;
    protected UpdateAccountTask updateAccountTask;
    /**
     * Set only through newInstance or setListener and not stored in the arguments bundle, so every
     * callback site checks it for null first.
     */
    protected BrandPromptListener listener;

    private View rootView;

    public interface BrandPromptListener {

        void onAccept(); //new agent branding accepted
        void onDecline(); //declined, canceled or failed
    }

    /**
     * The Agent goes into the arguments as a Parcelable under the key "agent_id", which
     * createContentView reads back.
     */
    public static AgentBrandPromptFragment newInstance(Agent agent, BrandPromptListener listener) {
        AgentBrandPromptFragment fragment = new AgentBrandPromptFragment();
        fragment.setListener(listener);

        Bundle args = new Bundle();
        args.putParcelable("agent_id", agent);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the two-argument inflate, a non-null container gets the layout attached and is
        // itself returned. rootView is then the container, and every later lookup searches beneath
        // it.
        this.rootView = inflater.inflate(LayoutResources.fragment_brand_prompt_dialog, container);

        if (getArguments() != null) {
            agent = getArguments().getParcelable("agent_id");
        }

        if (rootView != null) {
            ProgressTextView pt = (ProgressTextView) rootView.findViewById(IdResources.prompt_progress);
            if (pt != null) {
                // Only the spinner is switched on here. The full hide and show of the prompt views
                // happens in setLoadingState once a task runs.
                pt.setIsLoading(true);
            }
            View okay = rootView.findViewById(IdResources.prompt_button_okay);
            if (okay != null) {
                okay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any earlier update task is cancelled first, so repeated taps leave only
                        // the newest request running.
                        TaskUtils.cancelTask(updateAccountTask, true);
                        updateAccountTask = new UpdateAccountTask();
                        updateAccountTask.execute();
                    }
                });
            }

            View cancel = rootView.findViewById(IdResources.prompt_button_cancel);
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = getDialog();
                        if (dialog != null) {
                            // dismiss() alone does not trigger the cancel callback, so onCancel is
                            // called by hand to cancel the tasks, notify the listener and log the
                            // decline before the dialog closes.
                            onCancel(dialog);
                        }

                        dismiss();
                    }
                });
            }
        }
        return rootView;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Closes the dialog, saves the agent and turns the server's brand name into a code by
     * replacing dashes with underscores. For example, "north-shore" becomes "north_shore". The
     * code is stored and search configuration is reprocessed with it, and only then is onAccept
     * sent.
     */
    protected void applyBrand(String serverBrandName) {
        dismiss();
        AgentBranding.saveBrandedAgent(agent, false);
        String code = serverBrandName.replace("-", "_");
        AgentBranding.setBrandCode(code);
        BaseApplication.requireInstance().processSearchConfiguration(code, true);

        if (listener != null) {
            listener.onAccept();
        }
    }

    class UpdateAccountTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The server's brand name is the result. JSON or IO failures are printed and give
                // null, which onPostExecute reports as a decline.
                return AgentApiClient.getInstance().updateAccount(agent);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled(String brandName) {
            if (listener != null) {
                listener.onDecline();
            }
        }

        @Override
        protected void onPostExecute(String serverBrandName) {
            if (serverBrandName != null) {
                applyBrand(serverBrandName);

            } else {
                if (listener != null) {
                    listener.onDecline();
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Hides the prompt views and replaces the spinner text while the account request is in
            // flight.
            setLoadingState(true);
            setProgressText("Updating your account...");
        }
    }

    class LoadPromptTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {

                // The credentials come from app preferences and default to empty strings when they
                // were never saved.
                SharedPreferences prefs = BaseApplication.getAppPreferences();
                String prefUserName = prefs.getString("username", "");
                String prefPassword = prefs.getString("password", "");

                Map<String, String> postParams = new HashMap<>();
                postParams.put("email_address", prefUserName);
                postParams.put("password", prefPassword);
                if (agent != null) {
                    postParams.put("agent_id", agent.getAgentId());
                }

                // The endpoint is the base URL, the fixed path and the configured customer short
                // code joined without a separator.
                String url = BaseApplication.getBaseUrl() + "/account/brandprompt/" + AppConfig.getInstance().getString("mraCustomerShortCode");

                String response = BaseHttpService.getInstance().post(url, postParams);
                String json = ResponseParser2.extractBody(response);
                JSONObject root = new JSONObject(json);
                JSONObject confirmObj = root.optJSONObject("confirm");

                // Only a present, non-empty confirm object produces labels. A missing or empty
                // one, like a parse or network failure, returns null and leads to a decline.
                if (confirmObj != null && confirmObj.length() > 0) {
                    // The isNull checks turn JSON null into a Java null instead of leaving the
                    // value to optString. A null text then shows as empty in the TextView.
                    String title = confirmObj.isNull("title") ? null : confirmObj.optString("title");
                    String message = confirmObj.isNull("message") ? null : confirmObj.optString("message");
                    String okayButton = confirmObj.isNull("ok_button") ? null : confirmObj.optString("ok_button");
                    String cancelButton = confirmObj.isNull("cancel_button") ? null : confirmObj.optString("cancel_button");
                    // The order is fixed as title, message, okay label and cancel label, and
                    // onPostExecute reads them back by these indexes.
                    return new String[]{title, message, okayButton, cancelButton};
                }

            } catch (AldeVexException | JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled(String[] s) {
            if (listener != null) {
                listener.onDecline();
            }
        }

        @Override
        protected void onPostExecute(String[] values) {
            if (values != null) {
                // The array built in doInBackground always has four entries, so the labels are
                // applied whenever a result arrives.
                if (values.length >= 4) {
                    setTitleText(values[0]);
                    setMessageText(values[1]);
                    setOkayText(values[2]);
                    setCancelText(values[3]);
                }
                // Hides the spinner and reveals the title, message and both buttons.
                setLoadingState(false);

            } else {
                if (listener != null) {
                    listener.onDecline();
                }
            }
        }
    }

    public void setListener(BrandPromptListener listener) {
        this.listener = listener;
    }

    protected void setCancelText(String text) {
        if (rootView != null) {
            TextView tv = (TextView) rootView.findViewById(IdResources.prompt_button_cancel);
            if (tv != null) {
                tv.setText(text);
            }
        }
    }

    protected void setMessageText(String text) {
        if (rootView != null) {
            TextView tv = (TextView) rootView.findViewById(IdResources.prompt_message);
            if (tv != null) {
                tv.setText(text);
            }
        }
    }

    protected void setOkayText(String text) {
        if (rootView != null) {
            TextView tv = (TextView) rootView.findViewById(IdResources.prompt_button_okay);
            if (tv != null) {
                tv.setText(text);
            }
        }
    }

    protected void setProgressText(String text) {
        if (rootView != null) {
            ProgressTextView tv = (ProgressTextView) rootView.findViewById(IdResources.prompt_progress);
            if (tv != null) {
                // Keeps the spinner running and shows the given text beside it.
                tv.setLoading(true, text);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        TaskUtils.cancelTask(loadPromptTask, true);
        TaskUtils.cancelTask(updateAccountTask, true);
        if (listener != null) {
            listener.onDecline();
        }
        HsAnalytics.logEventWithDetail(
                "agent branding",
                agent == null ? "decline remove branded agent" : "decline brand to agent",
                AgentBranding.getAgentKey(agent)
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh prompt task is started on every onStart, so coming back to the foreground loads
        // the prompt again.
        loadPromptTask = new LoadPromptTask();
        loadPromptTask.execute();
    }

    protected void setTitleText(String text) {
        if (rootView != null) {
            TextView tv = (TextView) rootView.findViewById(IdResources.prompt_title);
            if (tv != null) {
                tv.setText(text);
            }
        }
    }

    /**
     * A true value shows only the progress view and hides the title, message and both buttons. A
     * false value does the opposite.
     */
    protected void setLoadingState(boolean isLoading) {
        if (rootView != null) {
            View progress = rootView.findViewById(IdResources.prompt_progress);
            if (progress != null) {
                progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
            View title = rootView.findViewById(IdResources.prompt_title);
            if (title != null) {
                title.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
            View message = rootView.findViewById(IdResources.prompt_message);
            if (message != null) {
                message.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
            View okay = rootView.findViewById(IdResources.prompt_button_okay);
            if (okay != null) {
                okay.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
            View cancel = rootView.findViewById(IdResources.prompt_button_cancel);
            if (cancel != null) {
                cancel.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
