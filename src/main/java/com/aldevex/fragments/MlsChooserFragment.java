/*
 * Shows the MLSs from DisplaySettings as a single-choice list with the current MLS checked. A tap
 * closes the chooser and posts an MlsSelectedEvent carrying the tapped MLS's id.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldevex.R;
import com.aldevex.events.MlsSelectedEvent;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.models.MLS;
import com.aldevex.util.DisplaySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the MLSs the map can show; the one chosen is posted as an MlsSelectedEvent and the
 * chooser closes.
 */
public class MlsChooserFragment extends BaseDialogFragment {
    public static final String TAG = MlsChooserFragment.class.getSimpleName();

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return R.string.mls_chooser_title;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mls_chooser, container, false);
        final List<MLS> mlsList = DisplaySettings.getInstance().getMlsList();
        // names is built in the same order as mlsList, so a row's position is also that MLS's
        // index in mlsList.
        List<String> names = new ArrayList<>();
        for (MLS mls : mlsList) {
            names.add(mls.getName());
        }
        ListView listView = root.findViewById(R.id.mls_list);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the row whose id matches the current MLS; if no row matches, none is checked.
        int current = DisplaySettings.getInstance().getCurrentMlsId();
        for (int i = 0; i < mlsList.size(); i++) {
            if (mlsList.get(i).getId() == current)
                listView.setItemChecked(i, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chooser closes before the event is posted. The id comes from the list
                // captured when the view was made.
                dismissOrPop();
                NotificationEventBus.post(new MlsSelectedEvent(mlsList.get(position).getId()));
            }
        });
        return root;
    }
}
