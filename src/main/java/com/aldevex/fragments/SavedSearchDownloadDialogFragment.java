/*
 * Shows a progress dialog while a BoundedSearchTask downloads the region data for a saved search,
 * then hands the filled-in FilterCriteria back and dismisses itself. The criteria arrive through
 * the arguments and are read in onCreate; onCreateDialog builds the AlertDialog, onStart starts
 * the download when none is under way, and onStop cancels it so a later start begins again.
 * Results go to a target fragment implementing FilterCriteriaListener, or else to the parent
 * fragment manager as the "saved_search_download" fragment result. A download error switches the
 * dialog to an error message with an OK button, and the showError flag keeps that state across
 * recreation.
 */
package com.aldevex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.aldevex.FilterCriteria;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.apis.MraSearchItem;
import com.aldevex.search.CoordinateRegionPolygon;
import com.aldevex.tasks.BoundedSearchTask;
import com.aldevex.tasks.geojson.SearchDownloadCallback;

import java.util.List;

public class SavedSearchDownloadDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener {
	/**
	 * Null whenever no download is in progress; onStart uses null to decide whether to start one.
	 */
	private BoundedSearchTask downloadTask;
	private AlertDialog dialog;
	private FilterCriteria filterCriteria;
	/**
	 * Saved in onSaveInstanceState and restored in onCreateDialog, so a recreated dialog reopens
	 * in its error state instead of downloading again.
	 */
	private boolean showError;

	/**
	 * Cancels only a running task but always clears the field, so the next onStart can begin a
	 * fresh download.
	 */
	private void cancelDownload() {
		if (this.downloadTask != null && this.downloadTask.isRunning()) {
			this.downloadTask.cancel(true);
		}

		this.downloadTask = null;
	}

	public static SavedSearchDownloadDialogFragment newInstance(FilterCriteria filterCriteria) {
		SavedSearchDownloadDialogFragment fragment = new SavedSearchDownloadDialogFragment();

		Bundle args = new Bundle(1);
		args.putParcelable("filterCriteria", filterCriteria);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Needs the dialog built in onCreateDialog. The positive button was never given to the
	 * builder, so here it is made visible and labeled OK while the cancel button is hidden.
	 */
	private void showLoadError() {
		// Switch the dialog to its error state
		this.showError = true;

		View progressView = this.dialog.findViewById(IdResources.progress_spinner);
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		TextView dialogMessage = (TextView) this.dialog.findViewById(IdResources.dialog_message);
		if (dialogMessage != null) {
			dialogMessage.setText(StringResources2.save_search_load_error);
		}
		Button ok = this.dialog.getButton(Dialog.BUTTON_POSITIVE);
		if (ok != null) {
			ok.setVisibility(View.VISIBLE);
			ok.setText(StringResources2.ok);
		}

		Button cancel = this.dialog.getButton(Dialog.BUTTON_NEGATIVE);
		if (cancel != null) {
			cancel.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when the criteria, their search item or its URL are missing; the task field
	 * then stays null and onStart tries again on the next start.
	 */
	private void startDownload() {
		MraSearchItem searchItem = null;
		if (this.filterCriteria != null)
			searchItem = this.filterCriteria.getSearchItem();

		if (searchItem != null) {
			String url = searchItem.getUrl();
			if (!TextUtils.isEmpty(url)) {
				// Start our download task to get search results
				this.downloadTask = new BoundedSearchTask(new SearchDownloadCallback() {
					@Override
					public void onCancelled() {
					}

					@Override
					public void onPolygonsLoaded(String geoJson, List<CoordinateRegionPolygon> polygons) {
						// The criteria are updated only when polygons came back, but they are
						// delivered and the dialog dismissed either way.
						if (polygons != null) {
							filterCriteria.setGeoJsonData(geoJson);
							filterCriteria.setMapPolygonRegions(polygons);
						}

						Fragment targetFragment = getTargetFragment();
						// A target fragment that implements the listener gets the criteria by
						// direct call; otherwise they are posted under "saved_search_download" for
						// a result listener on the parent fragment manager.
						if (targetFragment instanceof SavedSearchDownloadDialogFragment.FilterCriteriaListener) {
							((SavedSearchDownloadDialogFragment.FilterCriteriaListener)targetFragment).onFilterCriteriaReady(filterCriteria);
						} else {
							Bundle args = new Bundle();
							args.putParcelable("filterCriteria", filterCriteria);
							SavedSearchDownloadDialogFragment.this.getParentFragmentManager().setFragmentResult("saved_search_download", args);
						}

						SavedSearchDownloadDialogFragment.this.dismiss();
					}

					@Override
					public void onError(CharSequence error) {
						showLoadError();
					}
				});
				this.downloadTask.execute(url);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelDownload();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			this.filterCriteria = args.getParcelable("filterCriteria");
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View root = inflater.inflate(LayoutResources.dialog_saved_search_download, null, false);

		this.dialog = new AlertDialog.Builder(getContext())
				.setView(root)
				.setNegativeButton(StringResources2.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cancel button goes through the same onCancel path as a cancel from
						// the dialog itself, which stops the download.
						onCancel(SavedSearchDownloadDialogFragment.this.dialog);
					}
				})
				.create();
		this.dialog.setOnCancelListener(this);

		if (savedInstanceState != null) {
			this.showError = savedInstanceState.getBoolean("showError");
		}

		return this.dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showError", this.showError);
	}

	@Override
	public void onStart() {
		super.onStart();

		// An error restored from saved state is shown again without a new download; otherwise a
		// download starts only if none is running.
		if (this.showError) {
			showLoadError();
		} else {
			if (this.downloadTask == null) {
				startDownload();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stopping cancels the download, so no results arrive while the dialog is stopped and
		// onStart restarts it later.
		cancelDownload();
	}

	/**
	 * Implemented by a target fragment that wants the criteria by direct call instead of through
	 * the fragment result.
	 */
	interface FilterCriteriaListener {
		void onFilterCriteriaReady(FilterCriteria filterCriteria);
	}
}
