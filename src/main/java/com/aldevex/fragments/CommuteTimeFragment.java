/*
 * Runs a dialog that manages the user's saved commute locations and lets them add a new one by
 * geocoding typed text. setViewState switches between three states. List shows the saved list, or
 * an empty placeholder when the adapter has no items. Add shows the entry form, and Choose shows a
 * picker for several geocode matches. The save button validates the form and starts GeocodeTask,
 * whose result in onAddressesFound goes either to the picker or straight to onAddressSelected,
 * which checks the market region and adds the commute to the adapter. The back button steps from
 * Choose to Add to List. The state and the candidate list are kept across recreation through the
 * saved bundle.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.DimenRes;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.activities.MapActivity;
import com.aldevex.adapters.AddressAdapter;
import com.aldevex.adapters.CommuteTimeAdapter;
import com.aldevex.adapters.ListDividerDecoration;
import com.aldevex.adapters.WrapLinearLayoutManager;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.commutes.CommuteManager;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.config.AppConfig;
import com.aldevex.search.CoordinateRegionMinMax;
import com.aldevex.tasks.GeocodeTask;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.widgets.ProgressButton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CommuteTimeFragment extends BaseDialogFragment implements CommuteTimeAdapter.CommuteActionListener, GeocodeTask.GeocodeListener {

    /**
     * Receives the Apply tap with this fragment; when no listener is set, the Apply button pops
     * the back stack instead.
     */
    public interface ApplyListener {
        void onApply(BaseDialogFragment fragment);
    }

    public static final String TAG = CommuteTimeFragment.class.getSimpleName();

    protected CommuteTimeAdapter adapter;
    protected ApplyListener applyListener;

    private View emptyListContainer;
    private View listContainer;
    private View addLocationContainer;
    private View chooseLocationContainer;

    /**
     * Set before the view is built, since the adapter receives it in createContentView. It also
     * decides whether new commutes start active and whether onPause saves through CommuteManager.
     */
    private boolean fromListing = false;

    public enum State {Add, Choose, List}

    /**
     * Last state passed to setViewState; onBackPressed switches on it and onSaveInstanceState
     * stores its name. It stays null until createContentView calls setViewState.
     */
    private State state;

    /**
     * Looks only inside the add-location form, and does nothing when the form or the field is
     * absent.
     */
    private void clearEditText(int id) {
        if (addLocationContainer != null) {
            EditText editText = addLocationContainer.findViewById(id);
            if (editText != null) {
                editText.setText("");
            }
        }
    }

    /**
     * Returns null rather than an empty string when the form or the field is missing; callers test
     * the result with TextUtils.isEmpty.
     */
    private String getEditTextValue(int id) {
        if (addLocationContainer != null) {
            EditText locationNameInput = addLocationContainer.findViewById(id);
            if (locationNameInput != null) {
                return locationNameInput.getText().toString();
            }
        }

        return null;
    }

    public static CommuteTimeFragment newInstance() {
        return newInstance(false, null);
    }

    /**
     * The arguments bundle is left empty, and the listener and flag live only in instance fields
     * set here.
     */
    public static CommuteTimeFragment newInstance(boolean fromListing, ApplyListener applyListener) {
        CommuteTimeFragment fragment = new CommuteTimeFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        fragment.setApplyListener(applyListener);
        fragment.setFromListing(fromListing);

        return fragment;
    }

    /**
     * GeocodeTask callback. The save button's loading state is cleared first, whatever the
     * outcome. With exactly one match it is accepted directly, with several the picker opens, and
     * with none or null an error shows while the form stays open.
     */
    @Override
    public void onAddressesFound(List<Address> addresses) {
        setSearching(false);

        if (addresses != null && addresses.size() > 0) {
            if (addresses.size() > 1) {
                setViewState(State.Choose);
                showPossibleLocations(addresses);
            } else {
                onAddressSelected(addresses.get(0));
            }
        } else {
            showErrorText("We weren't able to find that location. Please check spelling or possibly more specific with your location name", false);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_commute_time, container, false);

        if (view != null) {
            // The adapter is created before setViewState runs below, because setViewState reads
            // its item count.
            adapter = new CommuteTimeAdapter(getActivity(), fromListing, this);

            RecyclerView recyclerView = view.findViewById(IdResources.commute_time_recycler_view);
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
                recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
            }

            emptyListContainer = view.findViewById(IdResources.empty_list_container);
            listContainer = view.findViewById(IdResources.commute_time_list_container);
            addLocationContainer = view.findViewById(IdResources.add_new_location_container);
            chooseLocationContainer = view.findViewById(IdResources.choose_location_container);

            AppConfig appConfig = AppConfig.getInstance();

            // Each attribution logo is shown only when its config flag is enabled, and is removed
            // from the layout otherwise.
            View inrixLogo = view.findViewById(IdResources.inrix_logo);
            if (inrixLogo != null) {
                inrixLogo.setVisibility(appConfig.isEnabled("mraEnableCommuteTimeInrix") ? View.VISIBLE : View.GONE);
            }

            View walkscoreLogo = view.findViewById(IdResources.walkscore_logo);
            if (walkscoreLogo != null) {
                walkscoreLogo.setVisibility(appConfig.isEnabled("mraEnableCommuteTimeWalkScore") ? View.VISIBLE : View.GONE);
            }

            View addBtn = view.findViewById(IdResources.btn_add_new_location);
            if (addBtn != null) {
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setViewState(State.Add);
                    }
                });
            }

            View applyBtn = view.findViewById(IdResources.btn_apply_commutes);
            if (applyBtn != null) {
                applyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (applyListener != null) {
                            applyListener.onApply(CommuteTimeFragment.this);
                        } else {
                            FragmentNavigator.handleBackPressed(getFragmentManager());
                        }
                    }
                });
            }

            // Geocoding starts only when getValidatedLocation finds both fields filled; the result
            // arrives asynchronously in onAddressesFound.
            View saveBtn = view.findViewById(IdResources.btn_save_location);
            if (saveBtn != null) {
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String location = getValidatedLocation();
                        if (location != null) {
                            geocodeAddress(location);
                        }
                    }
                });
            }

            State initialState = State.List;

            // After recreation the state name written by onSaveInstanceState is restored. Any
            // saved geocode candidates are put back into the picker before the state is applied.
            if (savedInstanceState != null) {
                String stateName = savedInstanceState.getString("state");
                initialState = State.valueOf(stateName);

                ArrayList<Address> possibleLocations = savedInstanceState.getParcelableArrayList("possibleLocations");
                if (possibleLocations != null) {
                    showPossibleLocations(possibleLocations);
                }
            }

            setViewState(initialState);
        }

        return view;
    }

    /**
     * The tapped position is ignored; any add action in the list opens the same form.
     */
    @Override
    public void onAddClicked(int position) {
        setViewState(State.Add);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return StringResources2.commute_time;
    }

    @Override
    public void onItemDismissed(int position, boolean activeListEmpty) {
        // move back to list view
        if (activeListEmpty) {
            setViewState(State.List);
        }
    }

    /**
     * Does nothing when there is no adapter. Each commute gets a fresh random UUID and starts
     * active only when the dialog was not opened from a listing. The analytics context is "from
     * map" or "from ldp" depending on the host activity, and null for any other host.
     */
    void addLocation(String name, String address, double lat, double lng) {
        if (adapter != null) {
            CommuteTime newCommute = new CommuteTime();

            newCommute.setUuid(UUID.randomUUID());
            newCommute.setName(name);
            newCommute.setAddress(address);
            newCommute.setLatitude(lat);
            newCommute.setLongitude(lng);
            newCommute.setActive(!fromListing);

            adapter.addItem(newCommute);

            String context = null;

            Activity activity = getActivity();
            if (activity != null) {
                if (activity instanceof MapActivity) {
                    context = "from map";
                } else if (activity instanceof ListingDetailsActionActivity) {
                    context = "from ldp";
                }
            }

            HsAnalytics.trackEvent("commute time", "add commute location", context);
        }
    }

    /**
     * At most one container is visible afterwards. In List, the list shows when the adapter has
     * items and the placeholder when it has none. The keyboard is hidden on every switch, using
     * the list container as the anchor. It reads the adapter unconditionally, so it must run after
     * createContentView has built it.
     */
    void setViewState(State state) {
        boolean totalEmpty = adapter.getItemCount() == 0;

        if (listContainer != null) {
            SoftKeyboardPadding.hideKeyboard(listContainer);

            listContainer.setVisibility((state == State.List && !totalEmpty) ? View.VISIBLE : View.GONE);
        }

        if (emptyListContainer != null) {
            emptyListContainer.setVisibility((state == State.List && totalEmpty) ? View.VISIBLE : View.GONE);
        }

        if (addLocationContainer != null) {
            addLocationContainer.setVisibility(state == State.Add ? View.VISIBLE : View.GONE);
        }

        if (chooseLocationContainer != null) {
            chooseLocationContainer.setVisibility(state == State.Choose ? View.VISIBLE : View.GONE);
        }

        this.state = state;
    }

    /**
     * Does nothing when the fragment is detached. Otherwise the save button switches to its
     * loading text before the background task starts, with this fragment as the listener.
     */
    void geocodeAddress(String address) {
        Activity activity = getActivity();
        if (activity != null) {
            setSearching(true);

            GeocodeTask t = new GeocodeTask(activity, false);
            t.setListener(this);
            t.execute(address);
        }
    }

    /**
     * Returning false in List lets the host handle back normally. Add and Choose consume the press
     * and step back one level: Choose returns to Add and Add returns to List.
     */
    @Override
    public boolean onBackPressed() {
        switch (state) {
            case List:
                return false;

            case Add:
                setViewState(State.List);
                return true;

            case Choose:
                setViewState(State.Add);
                return true;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only when not opened from a listing are pending calculations cancelled and the commutes
        // saved, in that order.
        if (!fromListing) {
            CommuteManager.getInstance().cancelPendingCalculations();

            CommuteManager.getInstance().save();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = null;
        if (getDialog() != null) {
            window = getDialog().getWindow();
        }

        // The width is 95% of the current display width, capped at the dimension, and the height
        // is kept. For example, a 1080 px display gives 1026, so a 900 px cap would win.
        if (window != null) {
            int screenWidthPortrait = getResources().getDisplayMetrics().widthPixels;
            int maxWidth = getResources().getDimensionPixelSize(DimenRes.details_action_window_width);
            int desiredWidth = Math.min(maxWidth, (int) (((double) screenWidthPortrait) * 0.95));

            window.setLayout(desiredWidth, window.getAttributes().height);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("state", state.name());

        // The candidates are copied from whatever adapter the picker holds; the picker only has
        // one after showPossibleLocations has run.
        RecyclerView chooseList = chooseLocationContainer.findViewById(IdResources.choose_location_recycler_view);
        AddressAdapter adapter = (AddressAdapter) chooseList.getAdapter();
        if (adapter != null) {
            ArrayList<Address> items = new ArrayList<>(adapter.getItems());
            outState.putParcelableArrayList("possibleLocations", items);
        }
    }

    /**
     * Nothing happens if no default market region is configured. The feature name becomes the
     * stored address, with the typed location text used when the name is empty. A point inside the
     * region is added, the view returns to List, and both fields are cleared. Outside the region
     * an error names the location and the form stays as typed.
     */
    void onAddressSelected(Address selectedAddress) {
        CoordinateRegionMinMax marketRegion = AppConfig.getInstance().getRegion("mraMarketDefaultRegion");

        if (marketRegion != null) {

            String commuteLocation = selectedAddress.getFeatureName();
            if (TextUtils.isEmpty(commuteLocation)) {
                commuteLocation = getEditTextValue(IdResources.commute_location_edit_text);
            }

            double lat = selectedAddress.getLatitude();
            double lng = selectedAddress.getLongitude();

            if (marketRegion.contains(lat, lng)) {
                // The commute name is read again here, after geocoding, so any edit made while the
                // search ran is the one saved.
                String commuteName = getEditTextValue(IdResources.commute_address_name_edit_text);

                addLocation(commuteName, commuteLocation, lat, lng);

                setViewState(State.List);

                // clear edit texts
                clearEditText(IdResources.commute_location_edit_text);
                clearEditText(IdResources.commute_address_name_edit_text);

            } else {
                showErrorText(commuteLocation + " is outside the market area. Please check spelling or try being more specific with your location name such as adding a city or region", false);
            }
        }
    }

    public void setApplyListener(ApplyListener listener) {
        applyListener = listener;
    }

    public void setFromListing(boolean fromListing) {
        this.fromListing = fromListing;
    }

    void showPossibleLocations(List<Address> possibleLocations) {
        // The picker's adapter is replaced on every call, and a new divider decoration is added
        // each time. Tapping a candidate goes through onAddressSelected, just as a single match
        // does.
        RecyclerView list = chooseLocationContainer.findViewById(IdResources.choose_location_recycler_view);
        list.setAdapter(new AddressAdapter(possibleLocations, new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClicked(Address address) {
                onAddressSelected(address);
            }
        }, getActivity()));

        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new ListDividerDecoration(getActivity()));
    }

    /**
     * Looks up the save button as a ProgressButton. Turning searching on shows the loading text
     * and hides the keyboard, and turning it off only stops loading.
     */
    void setSearching(boolean isSearching) {
        if (addLocationContainer != null) {
            ProgressButton progressButton = addLocationContainer.findViewById(IdResources.btn_save_location);
            if (progressButton != null) {
                if (isSearching) {
                    progressButton.setLoadingWithText(true, "Finding location now...");

                    SoftKeyboardPadding.hideKeyboard(progressButton);
                } else {
                    progressButton.setIsLoading(false);
                }
            }
        }
    }

    @Override
    public int getPlainContainerId() {
        return -9999;
    }

    /**
     * The location is checked before the name, so only the first missing field produces an error.
     * A null return tells the save button not to geocode.
     */
    String getValidatedLocation() {

        String location = getEditTextValue(IdResources.commute_location_edit_text);

        if (TextUtils.isEmpty(location)) {
            showErrorText("Please enter an address", false);
        } else {
            String commuteName = getEditTextValue(IdResources.commute_address_name_edit_text);

            if (TextUtils.isEmpty(commuteName)) {
                showErrorText("Please enter a name for this commute", false);
            } else {
                return location;
            }
        }

        return null;
    }
}
