/*
 * Gives screens a header that shows the activity's title above their content. onCreateView
 * inflates the shared layout and sets the header text, then onViewCreated calls applyTitle so the
 * subclass can show or hide headerView.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevex.R;

/**
 * A screen under a header that shows the activity's title. Once the view is made, the subclass
 * decides in applyTitle whether the header shows.
 */
public abstract class BaseContentFragment extends BaseFragment {

    protected View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_content, container, false);
        headerView = view.findViewById(R.id.header_view);
        // If the fragment is detached at creation, the header keeps the text from the layout.
        if (getActivity() != null) {
            ((TextView) headerView).setText(getActivity().getTitle());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTitle();
    }

    public abstract void applyTitle();
}
