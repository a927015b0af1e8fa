/*
 * Extends the map activity so listings from several MLS sources can share the map while one MLS is
 * current in the DisplaySettings singleton. Annotations from other MLSs get an alternate marker
 * color and no price label. Selecting one switches the current MLS to it and refreshes the map,
 * list, toolbar and navigation bar. selectedMlsId mirrors the singleton's current id, so onResume
 * can detect a change made elsewhere and refresh. The chooser menu item opens a popup whose choice
 * goes through onEventMainThread(MlsSelectedEvent), which either shows the chooser fragment or
 * switches directly.
 */
package com.aldevex.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.IdResources;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.events.ChatStatusEvent;
import com.aldevex.events.MlsSelectedEvent;
import com.aldevex.fragments.FragmentNavigator;
import com.aldevex.fragments.GroupedAnnotationsFragment;
import com.aldevex.fragments.MlsChooserFragment;
import com.aldevex.fragments.MyAccountDialogFragment;
import com.aldevex.fragments.PropertyListFragment;
import com.aldevex.maps.MapMarker;
import com.aldevex.models.MLS;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.DisplaySettings;
import com.aldevex.views.MlsChangedView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class MapMlsSwitchingActivity extends MapActivity {

	/**
	 * Shared DisplaySettings singleton holding the current MLS id, name and list; assigned in
	 * initViews, and every other use here dereferences it without a null check.
	 */
	private DisplaySettings mlsManager;
	/**
	 * MLS id this activity last refreshed for; it starts at 0 and onResume compares it with the
	 * singleton, so the first resume refreshes unless the current id is also 0.
	 */
	private int selectedMlsId;
	private boolean mlsSwitchingEnabled;
	/**
	 * Title and subtitle are kept in fields so the Picasso failure callback and the posted
	 * runnable read the values when they later run.
	 */
	private CharSequence mapTitle;
	private CharSequence mapSubtitle;
	
	// An annotation counts as current if it does not depend on an MLS or belongs to the selected one
	private boolean isCurrentMlsAnnotation(HomeAnnotation annotation) {
		return annotation != null && (annotation.isMlsIndependent() || annotation.getMlsId() == mlsManager.getCurrentMlsId());
	}
	
	@Override
	protected int getMarkerBackgroundColor(final HomeAnnotation annotation) {
        // The flag is true when the annotation belongs to another MLS, so such markers get their
        // alternate color.
        return annotation.getMarkerColor(!isCurrentMlsAnnotation(annotation));
	}
	
	@Override
	protected String getMarkerPrice(final HomeAnnotation annotation) {
        // Markers from other MLSs show an empty price label.
        return isCurrentMlsAnnotation(annotation) ? annotation.getPriceLabel() : "";
	}
	
	@Override
	protected void initViews() {
		// The brand flag only decides whether the MLS chooser is offered.
		mlsSwitchingEnabled = getBrand().getBoolean("mraMlsSwitchingEnabled");
		mlsManager = DisplaySettings.getInstance();
	}

	@Override
	public void onMarkerSelected(final MapMarker marker) {
		HomeAnnotation annotation = (HomeAnnotation) marker.getData();
		// Switches with animation before the base handling runs, so the list re-sorts for the new
		// MLS and then scrolls to this annotation.
		if(!isCurrentMlsAnnotation(annotation)) {
		    switchMls(annotation.getMlsId(), annotation, true);
		}
	    super.onMarkerSelected(marker);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    MenuItem item = menu.findItem(IdResources.mls_chooser);
	    if(item != null) {
	    	// The chooser is offered only when the brand enables switching, the user is logged in
	    	// and no fragment is on the back stack.
	    	item.setVisible(mlsSwitchingEnabled && BaseApplication.isLoggedIn() && getSupportFragmentManager().getBackStackEntryCount() == 0);
	    }
	    return true;
	}
	
	@Override
	public void onEvent(final ChatStatusEvent event) {
		super.onEvent(event);
		// While chat is open the subtitle is cleared; otherwise the title and subtitle are rebuilt
		// from the current MLS, which does nothing if it is null.
		if(event.isChatOpen() && getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(null);
		}
		else {
			updateToolbarTitle(mlsManager.getCurrentMls());
		}
	}
	
	public void onEventMainThread(final MlsSelectedEvent event) {
		// The event either asks for the full chooser fragment or carries an MLS id to switch to,
		// with no scroll target and no animation.
		if(event.shouldShowChooser()) {
			MlsChooserFragment fragment = new MlsChooserFragment();
			FragmentNavigator.showFragment(getSupportFragmentManager(), fragment);
		}
		else {
			selectMls(event.getMlsId());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == IdResources.mls_chooser) {
			showMlsMenu(findViewById(IdResources.mls_chooser));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Catches an MLS change made while this activity was in the background and refreshes
		// without a scroll target.
		if(mlsManager.getCurrentMlsId() != selectedMlsId) {
			selectedMlsId = mlsManager.getCurrentMlsId();
	        refreshAfterMlsChange(null, false);
		}
	}

	private void showMlsMenu(final View v) {
		final PopupMenu popupMenu = new PopupMenu(this, v);
		// Captured when the popup opens, so the check mark and the click comparison both use the
		// MLS that was current at that moment.
		final int currentMlsId = selectedMlsId;
        Menu menu = popupMenu.getMenu();
        menu.clear();
        Iterable<MLS> mlsList = DisplaySettings.getInstance().getMlsList();
        for(MLS mls : mlsList) {
        	MenuItem item = menu.add(0, mls.getId(), 0, mls.getName());
        	if(mls.getId() == currentMlsId) {
        		item.setChecked(true);
        	}
        }
        // Makes group 0 single-choice, so the matching entry shows as a selected radio item.
        menu.setGroupCheckable(0, true, true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        	@Override
        	public boolean onMenuItemClick(MenuItem item) {
        		// Item ids are MLS ids; picking the already-checked MLS does nothing, and
        		// returning false leaves the click unconsumed.
        		if(item.getItemId() != currentMlsId) {
        			onEventMainThread(new MlsSelectedEvent(item.getItemId()));
        		}
        		return false;
        	}
        });
        popupMenu.show();
	}
	
	private void selectMls(final int mlsId) {
		switchMls(mlsId, null, false);
	}
	
	private void switchMls(final int mlsId, final HomeAnnotation annotation, final boolean animate) {
		// An id of -1 skips everything. When the id equals the current one, the state is left
		// alone but the views still refresh, for example to scroll to the annotation.
		if(mlsId != -1) {
			if(mlsId != mlsManager.getCurrentMlsId()) {
				selectedMlsId = mlsId;
				// The new id is stored in the singleton before the name is read, so
				// getCurrentMlsName returns the new MLS's name.
				mlsManager.setCurrentMlsId(mlsId);
				String mlsName = mlsManager.getCurrentMlsName();
				MlsChangedView view = (MlsChangedView) findViewById(IdResources.mls_changed_notification);
				// The change banner appears only when the layout has it and the new MLS has a
				// non-empty name.
				if(view != null && !TextUtils.isEmpty(mlsManager.getCurrentMlsName())) {
					view.show(mlsName);
				}
			}
			refreshAfterMlsChange(annotation, animate);
		}
	}
	
	/**
	 * Rebuilds everything that depends on the current MLS: navigation bar, toolbar, visible
	 * annotations, bounded search and contact menu.
	 */
	private void refreshAfterMlsChange(final HomeAnnotation annotation, final boolean animate) {
		if(getNavigationBar() != null) {
			getNavigationBar().setMls(mlsManager.getCurrentMls());
		}
		MLS mls = mlsManager.getCurrentMls();
		if(mls != null) {
			updateToolbarTitle(mls);
		}
        // Visible annotations are cleared and the full set re-filtered before the bounded search,
        // so the search starts from a set filtered for the new MLS.
        clearVisibleAnnotations();
        filterAnnotations(getAnnotations());
        PropertyListFragment.SortCallback sortCallback = null;
        // With a target annotation, the list scrolls to it once sorting finishes, and only if the
        // list fragment is still attached.
        if(annotation != null) {
        	sortCallback = new PropertyListFragment.SortCallback() {
    			@Override
    			public void onSorted() {
    				if(getListFragment().isAdded()) {
    					getListFragment().scrollToAnnotation(annotation, false, animate);
    				}
    			}
    		};
        }
        enterBoundedSearch(getAnnotations(), true, sortCallback);
        if(getContactMenu() != null) {
        	getContactMenu().refresh();
        }
	}
	
	/**
	 * With a logo URL, the logo replaces the text title and the text comes back only if the image
	 * fails to load; without one, the text title and subtitle are shown.
	 */
	private void updateToolbarTitle(final MLS mls) {
		if(mls == null) {
			return;
		}
		mapTitle = mls.getTitle();
		mapSubtitle = mls.getSubtitle();
		final Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		if(toolbar != null) {
			if(!TextUtils.isEmpty(mls.getLogoUrl())) {
				Picasso.get()
						.load(mls.getLogoUrl())
						.into(new Target() {
							@Override
							public void onPrepareLoad(final Drawable placeHolderDrawable) {
							}
			
							@Override
							public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
								toolbar.setTitle(mapTitle);
								toolbar.setSubtitle(mapSubtitle);
							}
			
							@Override
							public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
								BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
								toolbar.setLogo(bitmapDrawable);
							}
						});
				// The text is cleared right away while the logo loads asynchronously;
				// onBitmapFailed restores it.
				toolbar.setTitle(null);
				toolbar.setSubtitle(null);
			}
			else {
				// Titles of 24 or more characters are wrapped in small markup, so a 30-character
				// name renders smaller while a 23-character one does not.
				if(mapTitle != null && mapTitle.length() >= 24) {
					mapTitle = Html.fromHtml("<small>" + mapTitle + "</small>");
				}
				// Posted to the toolbar's message queue, so the title is applied after the current
				// pass on the UI thread.
				toolbar.post(new Runnable() {
					@Override
					public void run() {
						toolbar.setTitle(mapTitle);
						toolbar.setSubtitle(mapSubtitle);
					}
				});
			}
		}
		else if(getNavigationBar() != null) {
			// Without a toolbar, the navigation bar shows the MLS instead.
			getNavigationBar().setMls(mls);
		}
	}

	@Override
	public void onEvent(final AnnotationEvent event) {
		// Only selections of annotations from another MLS are intercepted here; every other event
		// goes to the base handler.
		if(event.getType() == AnnotationEvent.Type.Selected) {
			HomeAnnotation ha = event.getAnnotation();
			if(!isCurrentMlsAnnotation(ha)) {
				// Switches without animation, then refreshes the grouped-annotation list, clears
				// the account dialog's properties and redraws the map markers so colors and prices
				// match the new MLS. The return skips the base handling for this event.
				switchMls(ha.getMlsId(), ha, false);
				GroupedAnnotationsFragment annotationFlow = (GroupedAnnotationsFragment) FragmentNavigator.findFragment(getSupportFragmentManager(), GroupedAnnotationsFragment.TAG);
				if(annotationFlow != null) {
					annotationFlow.refreshAnnotations();
				}
				MyAccountDialogFragment myAccountDialog = (MyAccountDialogFragment) FragmentNavigator.findFragment(getSupportFragmentManager(), MyAccountDialogFragment.TAG);
				if(myAccountDialog != null) {
					myAccountDialog.clearProperties();
				}
				if(getMapFragment() != null) {
					getMapFragment().refreshMarkers();
				}
				return;
			}
		}
		super.onEvent(event);
	}

	@Override
	public void onFiltersApplied(final FilterCriteria criteria, final List<HomeAnnotation> filteredAnnotations, int matchCount) {
		// The filtered results are stored in the shared settings before the base class handles
		// them.
		mlsManager.setFilteredAnnotations(filteredAnnotations);
		super.onFiltersApplied(criteria, filteredAnnotations, matchCount);
	}
	
}
