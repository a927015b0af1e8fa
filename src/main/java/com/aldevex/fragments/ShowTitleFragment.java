/*
 * Content fragment whose header visibility is fixed when it is created. newInstance stores a
 * showTitle flag in the arguments, and applyTitle reads it back to show or hide headerView through
 * ViewUtils.
 */
package com.aldevex.fragments;

import android.os.Bundle;

import com.aldevex.util.ViewUtils;

public class ShowTitleFragment extends BaseContentFragment {

    public static ShowTitleFragment newInstance(boolean showTitle) {
        Bundle args = new Bundle();
        args.putBoolean("showTitle", showTitle);

        ShowTitleFragment showTitleFragment = new ShowTitleFragment();
        showTitleFragment.setArguments(args);
        return showTitleFragment;
    }

    @Override
    public void applyTitle() {
        ViewUtils.setViewVisibility(getActivity(), headerView, getArguments().getBoolean("showTitle"), 0L);
    }
}
