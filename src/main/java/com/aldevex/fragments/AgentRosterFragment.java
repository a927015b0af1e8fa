/*
 * Shows the brokerage's agent roster as a two-line list and opens the details of a tapped agent.
 * createContentView first wires the list's click handler, then starts a background GET of the
 * roster; Gson turns the JSON body into RosterAgent objects. Back on the main thread, the result
 * either becomes the list's adapter or, on failure, produces an error message.
 */
package com.aldevex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ResponseParser2;
import com.aldevex.models.RosterAgent;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * The brokerage's agents, as the app server's roster lists them ("/agents"); a tapped agent opens
 * in AgentDetailsFragment.
 */
public class AgentRosterFragment extends BaseDialogFragment {
    public static final String TAG = AgentRosterFragment.class.getSimpleName();

    public static AgentRosterFragment newInstance() {
        return new AgentRosterFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        // getLayoutId returns a string resource here, the screen's title, just as
        // BaseContactFragment's getLayoutId does.
        return R.string.agent_roster;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_agent_roster, container, false);
        final ListView listView = root.findViewById(R.id.agent_roster_list);
        // Set before the roster loads, so the list has no rows to tap until the adapter arrives. A
        // tap passes the adapter's RosterAgent at that position to AgentDetailsFragment.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentNavigator.showFragment(requireActivity().getSupportFragmentManager(),
                        AgentDetailsFragment.newInstance((RosterAgent) parent.getItemAtPosition(position)));
            }
        });
        new AsyncTask<Void, Void, RosterAgent[]>() {
            @Override
            protected RosterAgent[] doInBackground(Void... voids) {
                try {
                    String body = ResponseParser2.extractBody(BaseHttpService.getInstance().get(BaseApplication.getBaseUrl() + "/agents"));
                    return new Gson().fromJson(body, RosterAgent[].class);
                } catch (IOException | AldeVexException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RosterAgent[] agents) {
                // The screen may have left its activity while the request ran; in that case the
                // result is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (agents == null) {
                    showErrorMessage(R.string.network_problem, false);
                    return;
                }
                // text1 is passed so that ArrayAdapter can build each row. getView then replaces
                // text1 with the agent's name and fills text2 with the agent's office name.
                listView.setAdapter(new ArrayAdapter<RosterAgent>(getActivity(), R.layout.list_generic_item_two_lines, android.R.id.text1, agents) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row = super.getView(position, convertView, parent);
                        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getOfficeName());
                        return row;
                    }
                });
            }
        }.execute();
        return root;
    }
}
