/*
 * Shows the signed-in user's account dialog: a welcome line built from stored preferences and
 * config, buttons for favorites, hidden homes, saved searches and logout, and a grid of properties
 * for the current PropertyListType. Most button clicks dismiss the dialog and post a
 * MyAccountEvent or a logout event on NotificationEventBus. The grid's column count is set once
 * the root view has a width; that first layout pass either restores properties saved in
 * onSaveInstanceState or starts a PropertySearchWebService load, then sets dataLoaded so onResume
 * reloads afterwards. Each load cancels the previous search, onStop cancels the current one, and
 * the search callbacks switch the loading, error and empty views.
 */
package com.aldevex.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.FilterCriteria;
import com.aldevex.R;
import com.aldevex.adapters.HsGridLayoutManager;
import com.aldevex.adapters.ListingAdapter;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.branding.AgentBranding;
import com.aldevex.config.AppConfig;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.events.UserAccountEvent;
import com.aldevex.http.PropertySearchWebService;
import com.aldevex.managers.FavoritesManager;
import com.aldevex.managers.HiddenHomesManager;
import com.aldevex.session.SessionManager;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.SearchCallback;
import com.aldevex.search.SearchCriteriaFactory;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.SavedSearchUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAccountDialogFragment extends BaseDialogFragment
{
    public static final String TAG = MyAccountDialogFragment.class.getSimpleName();

    View rootView;
    /**
     * Mirrors the visibility of the error container, and is saved so a recreated dialog shows the
     * same error state.
     */
    boolean hasError;
    ListingAdapter adapter;
    HsGridLayoutManager layoutManager;
    /**
     * Starts as FAVORITES; onCreate replaces it from saved state or arguments, and the favorites
     * and hidden-homes clicks also change it.
     */
    PropertyListType listType = PropertyListType.FAVORITES;
    private PropertySearchWebService searchWebService;
    /**
     * False until setupGrid has filled the grid once, so onResume skips reloading before the first
     * layout.
     */
    boolean dataLoaded = false;

    /**
     * The list type travels as its enum name under propertyListType, which onCreate turns back
     * into a constant with valueOf.
     */
    public static MyAccountDialogFragment newInstance(PropertyListType listType)
    {
        MyAccountDialogFragment fragment = new MyAccountDialogFragment();
        Bundle args = new Bundle();
        args.putString("propertyListType", listType.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_my_account, container, false);

        if (rootView != null)
        {
            AppConfig config = AppConfig.getInstance();
            // Names for the welcome line are read from the APP_PREFS preferences file.
            SharedPreferences prefs = getActivity().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);


            if (isAlert())
            {
                View alertHeader = rootView.findViewById(R.id.view_header);
                if (alertHeader != null)
                {
                    alertHeader.setVisibility(View.GONE);
                }
            }

            TextView welcomeView = (TextView) rootView.findViewById(R.id.welcome_message);
            String welcomeMessage = getString(R.string.welcome);

            if (welcomeView != null)
            {
                if (!TextUtils.isEmpty(welcomeMessage))
                {
                    String preferenceKey = null;

                    // The first-name flag wins when both config flags are set; with neither set,
                    // no name is appended.
                    if (config.getBoolean("mraShowFirstNameOnAccountScreen"))
                    {
                        preferenceKey = "firstName";
                    }
                    else if (config.getBoolean("mraShowFullNameOnAccountScreen"))
                    {
                        preferenceKey = "fullName";
                    }

                    if (preferenceKey != null)
                    {
                        String userName = prefs.getString(preferenceKey, "");
                        // With a stored name, the greeting becomes the welcome string, a comma, a
                        // space and the name; an empty value or the literal "null null" leaves the
                        // greeting unchanged.
                        if (!TextUtils.isEmpty(userName) && !userName.equals("null null"))
                        {
                            welcomeMessage += ", " + userName;
                        }
                    }
                    else
                    {
                        // With no name to append, a bare "Welcome" is blanked, which then hides
                        // the view below.
                        if (welcomeMessage.equals("Welcome"))
                        {
                            welcomeMessage = "";
                        }
                    }

                    welcomeView.setText(welcomeMessage);

                    welcomeView.setVisibility(!TextUtils.isEmpty(welcomeMessage) ? View.VISIBLE : View.GONE);
                }

            }

            Button logoutButton = (Button) rootView.findViewById(R.id.btn_logout);

            if (logoutButton != null)
            {
                String customerShortCode = config.getString("mraCustomerShortCode");
                // String.matches must match the whole code, so any short code starting with hs_
                // hides the logout button.
                if (customerShortCode != null && customerShortCode.matches("hs_.*"))
                {
                    logoutButton.setVisibility(View.GONE);
                }
                else
                {
                    logoutButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            onLogoutClick(v);
                        }
                    });
                }
            }

            Button favoritesButton = (Button) rootView.findViewById(R.id.btn_my_favorites);

            if (favoritesButton != null)
            {
                favoritesButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onFavoritesClick(v);
                    }
                });
            }

            Button hiddenHomesButton = (Button) rootView.findViewById(R.id.btn_hidden_homes);

            if (hiddenHomesButton != null)
            {
                // The button keeps its layout visibility and gets no click handler unless hidden
                // homes are enabled and agent branding is inactive.
                if (config.isHiddenHomesEnabled() && !AgentBranding.isActive()){
                    hiddenHomesButton.setVisibility(View.VISIBLE);
                    hiddenHomesButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            onHiddenHomesClick(view);
                        }
                    });
                }
            }

            Button savedSearchButton = (Button) rootView.findViewById(R.id.btn_saved_searches);

            if (savedSearchButton != null)
            {
                if (SavedSearchUtil.shouldShowSavedSearches()){
                    savedSearchButton.setVisibility(View.VISIBLE);
                    savedSearchButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            onSavedSearchClick(v);
                        }
                    });
                }
            }

            RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.property_recycler_view);

            if (mRecyclerView != null)
            {
                layoutManager = new HsGridLayoutManager(getActivity(), 1);
                adapter = new ListingAdapter(getActivity());
                adapter.setGridMode(true);

                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.setLayoutManager(layoutManager);
                // the column count depends on the laid out width
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {

                    @Override
                    public void onGlobalLayout()
                    {
                        // setupGrid returns false while the root view still has zero width, so the
                        // listener stays and retries on the next layout; once it succeeds, the
                        // listener is removed so the data loads only once for this view.
                        if (setupGrid(rootView, savedInstanceState))
                        {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }

            View errorButton = rootView.findViewById(R.id.btn_retry);

            if (errorButton != null)
            {
                errorButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Retry reloads whichever list the listType field currently names.
                        loadProperties(listType);
                    }
                });
            }
        }

        if (savedInstanceState != null)
        {
            // Restores the error container state saved by onSaveInstanceState.
            showError(savedInstanceState.getBoolean("hasError"));
        }
        return rootView;
    }

    @Override
    public String getFragmentTag()
    {
        return TAG;
    }

    @Override
    public int getPlainContainerId()
    {
        return R.id.user_account_fragment_container;
    }

    @Override
    public int getLayoutId()
    {
        return R.string.my_account_title;
    }

    public enum PropertyListType
    {
        FAVORITES,
        HIDDEN_HOMES,
    }

    public enum MyAccountEvent
    {
        FAVORITES,
        SAVED_SEARCH,
        HIDDEN_HOMES,
    }

    int calculateColumnCount(int containerWidth)
    {
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded())
        {
            return 1;
        }
        int widthPerColumn = getResources().getDimensionPixelSize(R.dimen.favorites_grid_column_width);

        // containerWidth / widthPerColumn is already integer division, so Math.floor changes
        // nothing; for example 1000 px with 300 px columns gives 3.
        int columnCount = (int) Math.floor(containerWidth / widthPerColumn);

        // A positive width narrower than one column still gets one column, while a width of 0
        // returns 0 so setupGrid waits for a real layout.
        if (containerWidth > 0 && columnCount == 0)
        {
            columnCount = 1;
        }
        return columnCount;
    }

    void onFavoritesClick(View view)
    {
        // The list type is updated before the dialog closes, and the posted event names the list
        // the user chose.
        this.listType = PropertyListType.FAVORITES;
        dismissOrPop();
        NotificationEventBus.post(MyAccountEvent.FAVORITES);
    }

    void onHiddenHomesClick(View view)
    {
        this.listType = PropertyListType.HIDDEN_HOMES;
        dismissOrPop();
        NotificationEventBus.post(MyAccountEvent.HIDDEN_HOMES);
    }

    void onLogoutClick(View view)
    {
        AppConfig config = AppConfig.getInstance();
        // With mraConfirmUserLogout set, logout runs only from the dialog's positive button; the
        // negative button just closes the dialog.
        boolean shouldConfirm = config.getBoolean("mraConfirmUserLogout");
        if (shouldConfirm)
        {
            AlertDialog.Builder alt = new AlertDialog.Builder(getActivity());
            alt.setTitle(R.string.confirm_logout_title);
            alt.setMessage(R.string.confirm_logout_message);
            alt.setNegativeButton(R.string.cancel, null);
            alt.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    logout();
                }
            });
            alt.show();
        }
        else
        {
            logout();
        }
    }

    void onSavedSearchClick(View view)
    {
        dismissOrPop();
        NotificationEventBus.post(MyAccountEvent.SAVED_SEARCH);
        HsAnalytics.logEvent("account", "access saved searches");
    }

    void loadProperties(final PropertyListType listType)
    {
        // The previous service is cancelled through TaskUtils before a new one replaces it, so
        // searchWebService always refers to the latest search.
        TaskUtils.cancel(searchWebService, true);
        searchWebService = new PropertySearchWebService();
        searchWebService.setCallback(new SearchCallback()
        {

            @Override
            public void onSearchComplete(FilterCriteria criteria, List<HomeAnnotation> results, int totalCount)
            {
                showError(false);
                showLoading(false);
                // The callbacks use the listType parameter captured for this search, not the
                // field, so a later change to the field does not redirect these results.
                showEmptyText(results.size() == 0);
                if (listType == PropertyListType.FAVORITES)
                {
                    // The loaded results also replace the shared favorites or hidden-homes state
                    // held by the matching manager.
                    FavoritesManager.getInstance().setFavorites(results);
                }
                else if (listType == PropertyListType.HIDDEN_HOMES)
                {
                    HiddenHomesManager.getInstance().setHiddenHomes(results);
                }
                adapter.setItems(results);
            }

            @Override
            public void onSearchError(FilterCriteria criteria, Exception e)
            {
                showLoading(false);
                showError(true);
            }

            @Override
            public void onSearchStarted(FilterCriteria criteria)
            {

            }

            @Override
            public void onSearchCancelled(FilterCriteria criteria)
            {
            }

            @Override
            public List<HomeAnnotation> filterResults(FilterCriteria criteria, List<HomeAnnotation> results, int totalCount)
            {
                return results;
            }
        });
        // Hidden homes use their own criteria; any other list type uses the favorites criteria.
        FilterCriteria filterCriteria = (listType == PropertyListType.HIDDEN_HOMES) ? SearchCriteriaFactory.getHiddenHomesCriteria()
                                                                                          : SearchCriteriaFactory.getFavoritesCriteria();
        searchWebService.execute(filterCriteria);
        // The error is cleared and the loading view shown right after execute; onSearchComplete
        // and onSearchError undo this when the search ends.
        showError(false);
        showLoading(true);
        if (listType == PropertyListType.FAVORITES)
        {
            HsAnalytics.logLabeledEvent("search", "saved favorites", "from menu");
        }

    }

    void logout()
    {
        SessionManager.clearSession();
        dismissOrPop();
        NotificationEventBus.post(UserAccountEvent.UserAccountAction.LOGOUT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments, so a list type changed by a click
        // survives recreation; valueOf throws IllegalArgumentException for a name that is not a
        // PropertyListType constant.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();

        if (bundle != null)
        {
            String value = bundle.getString("propertyListType");
            if (value != null)
            {
                listType = PropertyListType.valueOf(value);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on returning to the foreground only after the first grid setup, because before
        // that setupGrid does the initial load itself.
        if (dataLoaded)
        {
            loadProperties(this.listType);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // save the loaded properties so they can be restored
        if (adapter != null)
        {
            // The adapter items are copied into an ArrayList because putParcelableArrayList
            // requires one; restoreProperties reads them back under the same key.
            outState.putParcelableArrayList("properties", new ArrayList<>(adapter.getItems()));
        }
        outState.putString("propertyListType", listType.name());
        outState.putBoolean("hasError", hasError);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Any search in flight is cancelled when the fragment stops; onResume starts a fresh one
        // once dataLoaded is true.
        TaskUtils.cancel(searchWebService, true);
    }

    public void clearProperties()
    {
        adapter.clearItems();
    }

    protected void restoreProperties(Bundle savedInstanceState)
    {
        if (adapter != null && savedInstanceState != null)
        {
            // The list is null if no adapter existed when state was saved; setItems receives it
            // unchanged, and the empty text is updated only for a non-null list.
            List<HomeAnnotation> properties = savedInstanceState.getParcelableArrayList("properties");
            adapter.setItems(properties);
            if (properties != null)
            {
                showEmptyText(properties.size() == 0);
            }
        }
    }

    protected boolean setupGrid(View view, Bundle savedInstanceState)
    {
        int numColumns = calculateColumnCount(view.getWidth());
        if (numColumns > 0)
        {
            layoutManager.setSpanCount(numColumns);
            if (savedInstanceState != null)
            {
                restoreProperties(savedInstanceState);
            }
            else
            {
                loadProperties(listType);
            }
            dataLoaded = true;
            return true;
        }
        return false;
    }

    void showEmptyText(boolean shouldShow)
    {
        if (rootView != null)
        {
            TextView empty = (TextView) rootView.findViewById(R.id.empty_text);
            if (empty != null)
            {
                // The empty message follows the current listType field, choosing the hidden-homes
                // or saved-homes text.
                empty.setText(listType ==
                              PropertyListType.HIDDEN_HOMES ? R.string.no_hidden_homes : R.string.no_saved_homes);
                empty.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    void showError(boolean shouldShow)
    {
        if (rootView != null)
        {
            View errorView = rootView.findViewById(R.id.error_container);
            if (errorView != null)
            {
                errorView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                // hasError changes only when the error container exists, so it tracks what is
                // actually shown.
                hasError = shouldShow;
            }
        }
    }

    void showLoading(boolean shouldShow)
    {
        if (rootView != null)
        {
            View loadingView = rootView.findViewById(R.id.loading_listings_view);
            if (loadingView != null)
            {
                loadingView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            }

        }
    }
}
