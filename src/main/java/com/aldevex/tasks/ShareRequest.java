/*
 * Posts an agent id to the share URL from the app configuration and parses the answer with Gson
 * into Agent2. ResponseParser2.extractBody picks out the body before it is parsed. Network, server
 * and JSON failures are logged and give null. onPostExecute always hands the result to the
 * callback on the main thread, null included.
 */
package com.aldevex.tasks;

import android.os.AsyncTask;

import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ResponseParser2;
import com.aldevex.models.Agent2;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Fetches an agent's share texts from the app server (mraAgentShareUrl) and hands them to the
 * callback on the main thread; the callback gets null when there are none (no such agent, or the
 * request failed).
 */
public class ShareRequest extends AsyncTask<Void, Void, Agent2> {

    public interface ShareRequestCallback {
        void onShareReady(Agent2 agent);
    }

    private final String agentId;
    private final ShareRequestCallback callback;

    public ShareRequest(final String agentId, final ShareRequestCallback callback) {
        this.agentId = agentId;
        this.callback = callback;
    }

    @Override
    protected Agent2 doInBackground(Void... params) {
        Map<String, String> postParams = new HashMap<>();
        // agent_id is left out of the post when there is no agent; the server then has none to give.
        if (agentId != null) {
            postParams.put("agent_id", agentId);
        }
        try {
            String response = BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraAgentShareUrl"), postParams);
            return new Gson().fromJson(ResponseParser2.extractBody(response), Agent2.class);
        } catch (IOException | AldeVexException | JsonParseException e) {
            Timber.e(e, "No share texts for agent %s", agentId);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Agent2 agent) {
        // The callback must not be null; it is called once per run, whether or not an agent came
        // back.
        callback.onShareReady(agent);
    }
}
