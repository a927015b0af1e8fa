/*
 * Lists auto-email entries passed in through the launching intent and, when one is tapped, asks
 * MatrixApi.findMatchingIds for property ids matching its id on a background thread.
 * deliverFilterCriteria turns the ids into a list-mode FilterCriteria. If the layout has a
 * navigation bar the screen acts as a picker and returns that criteria to its caller; otherwise it
 * opens a map screen with it. onStop cancels a running lookup.
 */
package com.aldevex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.apis.MraKeyValue;
import com.aldevex.apis.matrix.MatrixApi;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.exceptions.UnauthorizedException;
import com.aldevex.search.HomeOptions;
import com.aldevex.widgets.NavigationBar;

import dev.jaldalix.ktx.CollectionUtilsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AutoEmailsActivity extends BaseActivity {

    private EmailAdapter adapter;
    /**
     * True only when the layout has the navigation bar; it picks whether a result is returned or
     * the map screen opened.
     */
    private boolean selectMode;
    /**
     * The lookup last started, cleared when it finishes and cancelled in onStop.
     */
    private PropertyLookupTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_auto_email);

        adapter = new EmailAdapter();
        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem indexes the same list getView draws, so the tapped position maps
                // straight to its entry.
                MraKeyValue keyValue = (MraKeyValue) adapter.getItem(i);
                searchMatchingProperties(keyValue);
            }
        });

        NavigationBar nav = findViewById(android.R.id.title);
        if (nav != null) {
            nav.setBackNavigation(getString(StringResources2.auto_emails_title));
            nav.setNavigationBarListener(new NavigationBar.NavigationBarListener() {
                @Override
                public void onBackNavigation() {
                    if (!isFinishing()) {
                        finish();
                    }
                }

                @Override
                public void onRightButtonClicked() {

                }

                @Override
                public void onTitleClicked() {

                }
            });

            selectMode = true;
        }

        // The intent must carry this list: addEmails hands it to ArrayList.addAll, which throws on
        // null.
        ArrayList<MraKeyValue> emailList = getIntent().getParcelableArrayListExtra("com.aldevex.AUTO_EMAILS");
        adapter.addEmails(emailList);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (searchTask != null) {
            // A cancelled AsyncTask calls onCancelled rather than onPostExecute, so no result or
            // error dialog arrives after the activity stops.
            searchTask.cancel(true);
        }
    }

    private void searchMatchingProperties(MraKeyValue emailKeyValue) {
        searchTask = new PropertyLookupTask(this);
        // The entry's id becomes params[0] of doInBackground.
        searchTask.execute(emailKeyValue.getId());
    }

    private static class ItemViewHolder {
        TextView label;
    }

    class EmailAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<MraKeyValue> emails;

        EmailAdapter() {
            inflater = LayoutInflater.from(AutoEmailsActivity.this);
            emails = new ArrayList<>();
        }

        /**
         * Appends to what is already listed rather than replacing it.
         */
        void addEmails(ArrayList<MraKeyValue> emails) {
            this.emails.addAll(emails);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return emails.size();
        }

        @Override
        public Object getItem(int position) {
            return emails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ItemViewHolder holder;
            if (view == null) {
                view = inflater.inflate(LayoutResources.list_generic_item, parent, false);
                holder = new ItemViewHolder();
                // The row layout's root must be a TextView, since the whole view is cast to one.
                holder.label = (TextView) view;
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            MraKeyValue keyValue = emails.get(position);
            holder.label.setText(keyValue.getValue());

            return view;
        }
    }

    class PropertyLookupTask extends AsyncTask<String, Void, Exception> {
        /**
         * Filled in doInBackground and read in onPostExecute; it stays null when the lookup
         * failed, and onPostExecute reads it only when no exception came back.
         */
        private String[] matchingPropertyIds;
        final Context context;
        private View loadingView;

        PropertyLookupTask(Context context) {
            this.context = context;
        }

        @Override
        protected Exception doInBackground(String... params) {

            MatrixApi matrixApi = MatrixApi.getInstance();
            try {
                matchingPropertyIds = matrixApi.findMatchingIds(params[0]).toArray(new String[0]);
            } catch (IOException | AldeVexException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            if (result == null) {
                // No ids gives a toast and keeps the screen open; one or more go to
                // deliverFilterCriteria.
                int length = matchingPropertyIds.length;
                if (length != 0) {
                    deliverFilterCriteria(matchingPropertyIds);
                } else {
                    Toast.makeText(context, "No properties match", Toast.LENGTH_LONG).show();
                }
            } else if (result instanceof IOException) {
                showError(getString(StringResources2.network_problem), true);
            } else if (result instanceof UnauthorizedException) {
                Intent intent = new Intent(AutoEmailsActivity.this, AgentLoginActivity.class);
                startActivityForResult(intent, 1);
            } else if (result instanceof AldeVexException) {
                showError(getString(StringResources2.an_error_has_occurred), true);
            }

            // Cleared on every outcome so onStop does not cancel a finished task.
            searchTask = null;
        }

        @Override
        protected void onPreExecute() {
            // The loading view is optional; without it the lookup runs with no progress shown.
            loadingView = findViewById(IdResources.loading_list_items);
            if (loadingView != null) {
                TextView text = loadingView.findViewById(IdResources.loading_list_text);
                text.setText(getString(StringResources2.loading_auto_emails));
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deliverFilterCriteria(String[] matchingPropertyIds) {
        FilterCriteria filterCriteria = new FilterCriteria();
        CollectionUtilsKt.replaceWith(filterCriteria.getPropertyUids(), Arrays.asList(matchingPropertyIds));
        // The criteria carries only the matched property ids, shown as a list with map search mode
        // off.
        filterCriteria.setLocationSearchType(HomeOptions.SearchType.LIST);
        filterCriteria.setMapSearchMode(false);

        Intent intent;
        // The two branches use different extra keys: a returned result holds
        // com.aldevex.FILTER_CRITERIA, while the map screen gets filter_criteria with
        // ACTION_SEARCH.
        if (selectMode) {
            intent = new Intent();
            intent.putExtra("com.aldevex.FILTER_CRITERIA", filterCriteria);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            BaseApplication app = (BaseApplication) getApplicationContext();
            try {
                // The map screen class is first resolved by name through
                // BaseApplication.loadClass; if that fails, MapActivity from this package is used.
                Class clazz = BaseApplication.loadClass("activities.MapActivity");
                intent = new Intent(app, clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                intent = new Intent(app, MapActivity.class);
            }
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra("filter_criteria", filterCriteria);
            startActivity(intent);
        }
    }
}
