/*
 * Reacts to a sticky SearchChangedEvent on the main thread by resetting the map screen for the new
 * search. When the event reports a change, it reloads the contact and navigation menus and the
 * search-criteria fragment. Without agent branding it also stores a role preference and refreshes
 * analytics properties. It then clears map annotations, results, selection and list, resets the
 * property count and runs the current criteria again.
 */
package com.aldevex.activities;

import android.content.SharedPreferences;

import com.aldevex.IdResources;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.branding.AgentBranding;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.events.SearchChangedEvent;
import com.aldevex.fragments.FragmentNavigator;
import com.aldevex.fragments.SearchCriteriaFragment;
import com.aldevex.views.NavigationMenuView;

@SuppressWarnings("unused")
public class CrmlsMapActivity extends MapActivity {

  public void onEventMainThread(final SearchChangedEvent event) {
    if (event.isChanged()) {
      // Reload the menu.
      if (getContactMenu() != null) {
        getContactMenu().reload();
      }

      // Refresh the navigation menu.
      NavigationMenuView menuView = (NavigationMenuView) findViewById(IdResources.navigation_menu);
      if (menuView != null) {
        menuView.refreshSelection();
      }

      // Reload the currently selected search criteria.
      SearchCriteriaFragment searchCriteria = (SearchCriteriaFragment) FragmentNavigator
          .findFragment(getSupportFragmentManager(), "SearchCriteriaFragment");
      if (searchCriteria != null) {
        searchCriteria.onSearchContextChange2();
      }

      if (!AgentBranding.isEnabled()) {
        // Only the search id "search0" maps to "listHubMember"; every other id, null included,
        // maps to "idxMember".
        final String role = "search0".equals(event.getSearchId()) ? "listHubMember"
            : "idxMember";

        final SharedPreferences prefs = getSharedPreferences("APP_PREFS",
            MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("role", role);
        editor.apply();

        // The role is written with apply(), which updates the in-memory preferences at once, so
        // these analytics refreshes can already read the new value.
        HsAnalytics.updateUserProperties();
        HsAnalytics.updateSessionProperties();
      }

      if (getMapFragment() != null) {
        // Clear the existing annotations.
        clearVisibleAnnotations();

        // Clear out old search results.
        getMapFragment().clearSearchResults();
        getMapFragment().clearSelection();
        getMapFragment().setListings(null);
      }

      // Clear the list.
      if (getListFragment() != null) {
        getListFragment().updateAnnotations(null, false);
      }

      // Reset the property count.
      updatePropertyCount(-1, -1);

      // Search using the current criteria.
      searchWithCurrentCriteria();
    }

    // Removed whether or not the search changed, so the same sticky event is not delivered again
    // to a later subscriber.
    NotificationEventBus.removeStickyEvent(event);
  }
}
