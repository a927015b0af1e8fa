/*
 * Fetches one agent's profile off the main thread and reports it to a listener. execute takes the
 * agent id, doInBackground fetches it through AgentBranding.fetchAgent, and onPostExecute picks
 * onAgentLoaded or onAgentError on the main thread. A failed fetch is logged and becomes a null
 * result, and that null is what sends the task down the error path. The static helpers work on the
 * app preferences: storeAgentId records the id and can clear the update mark, and updateAgent runs
 * this task with a listener that saves the loaded agent as the branded one.
 */
package com.aldevex.tasks;

import android.os.AsyncTask;

import com.aldevex.BaseApplication;
import com.aldevex.branding.AgentBranding;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.models.Agent;

import java.io.IOException;

import timber.log.Timber;

/**
 * Looks an agent up on the app server by id (execute(agentId)) and tells the listener; the static
 * helpers keep the app's agent in the preferences.
 */
public class AgentBrandingPrefs extends AsyncTask<String, Void, Agent> {

    public interface Listener {
        void onAgentLoaded(Agent agent);

        void onAgentError();
    }

    private final Listener listener;

    public AgentBrandingPrefs(Listener listener) {
        this.listener = listener;
    }

    /**
     * Stores the id of the app's agent. With reload, the stored profile counts as outdated, so the
     * next update loads it again.
     */
    public static void storeAgentId(String agentId, boolean reload) {
        BaseApplication.getAppPreferences().edit().putString("agentId", agentId).apply();
        if (reload) {
            BaseApplication.getAppPreferences().edit().remove("agentUpdated").apply();
        }
    }

    /**
     * Loads the agent's profile in the background and stores it as the app's agent; notify posts
     * an AgentEvent BRANDED once stored.
     */
    public static void updateAgent(String agentId, final boolean notify) {
        new AgentBrandingPrefs(new Listener() {
            @Override
            public void onAgentLoaded(Agent agent) {
                AgentBranding.saveBrandedAgent(agent, notify);
            }

            // A failed update calls nothing, so no agent is saved on that run.
            @Override
            public void onAgentError() {
            }
        }).execute(agentId);
    }

    @Override
    protected Agent doInBackground(String... agentIds) {
        try {
            return AgentBranding.fetchAgent(agentIds[0]);
        } catch (IOException | AldeVexException e) {
            Timber.e(e, "Could not load agent %s", agentIds[0]);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Agent agent) {
        // A task built with a null listener still fetches, but its result goes nowhere.
        if (listener == null) {
            return;
        }
        if (agent != null) {
            listener.onAgentLoaded(agent);
        } else {
            listener.onAgentError();
        }
    }
}
