/*
 * Shows, in a dialog, the home annotations grouped under one map annotation, listed in a
 * RecyclerView through a PropertyRecyclerAdapter. newInstance stores the grouping annotation in
 * the arguments, getAnnotations expands it into its grouped list, and createContentView creates
 * the adapter from that list. The refresh, add and remove methods act on that adapter, so they
 * only work after the content view has been created. onStart then sizes the dialog window for
 * tablet or phone.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.BaseApplication;
import com.aldevex.LayoutResources;
import com.aldevex.IdResources;
import com.aldevex.StringResources2;
import com.aldevex.adapters.PropertyRecyclerAdapter;
import com.aldevex.adapters.WrapLinearLayoutManager;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

public class GroupedAnnotationsFragment extends BaseDialogFragment {
	public static final String TAG = GroupedAnnotationsFragment.class.getSimpleName();

	/**
	 * Builds a new list on each call from the "annotation" argument's grouped annotations; with no
	 * arguments or no stored annotation it returns an empty list.
	 */
	private List<HomeAnnotation> getAnnotations() {
		List<HomeAnnotation> annotations = new ArrayList<>();
		if (getArguments() != null) {
			HomeAnnotation annotation = getArguments().getParcelable("annotation");

			if (annotation != null) annotations.addAll(annotation.getGroupedAnnotations());
		}

		return annotations;
	}

	public static GroupedAnnotationsFragment newInstance(HomeAnnotation annotation) {
		GroupedAnnotationsFragment fragment = new GroupedAnnotationsFragment();

		// A freshly constructed fragment has no arguments yet, so a new bundle is created here.
		Bundle extras = fragment.getArguments();
		if (extras == null) extras = new Bundle();

		extras.putParcelable("annotation", annotation);

		fragment.setArguments(extras);

		return fragment;
	}

	/**
	 * A reference to the adapter currently associated with the RecyclerView.
	 */
	private PropertyRecyclerAdapter adapter;

	public GroupedAnnotationsFragment() {
		// Required empty constructor
	}

	@Override
	protected View createContentView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		View root = inflator.inflate(LayoutResources.fragment_grouped_annotations, container,false);

		// The adapter is created only when the view inflated and an activity is attached;
		// otherwise it stays null.
		if (root != null && getActivity() != null) {
			this.adapter = new PropertyRecyclerAdapter(getActivity(), false, true);
			this.adapter.setAnnotations(getAnnotations());

			RecyclerView recycler = (RecyclerView) root.findViewById(IdResources.grouped_recycler_view);
			recycler.setAdapter(this.adapter);
			recycler.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
			recycler.setHasFixedSize(true);
		}

		return root;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public int getLayoutId() {
		return StringResources2.grouped_annotation_list_title;
	}

	/**
	 * Answers false; this class sets the dialog window size itself in onStart.
	 */
	public boolean shouldApplyDialogSize() {
		return false;
	}

	/**
	 * Resets the adapter to the list stored in the arguments, so it reflects the annotation given
	 * to newInstance rather than earlier addAnnotation or removeAnnotation calls.
	 */
	public void refreshAnnotations() {
		this.adapter.setAnnotations(getAnnotations());
	}

	public void addAnnotation(HomeAnnotation annotation) {
		this.adapter.addAnnotation(annotation);
	}

	public void removeAnnotation(HomeAnnotation annotation) {
		this.adapter.removeAnnotation(annotation);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (getDialog() != null && getDialog().getWindow() != null) {
			int width;
			// Example: at density 2.0 the tablet width is 648 px, while a phone 1080 px wide gets
			// (int)(1080 * 0.925) = 999 px. Height always wraps the content.
			if (BaseApplication.isTablet()) {
				// Fixed width of 324dp
				float scale = getResources().getDisplayMetrics().density;
				width = (int) (scale * 324.0f);
			} else {
				// Full single column width normally
				width = (int) (getResources().getDisplayMetrics().widthPixels * 0.925);

			}

			getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
