/*
 * Shows one contact's details: name, phone and email buttons, an edit button, and button lists for
 * the contact's carts, saved searches and auto emails. The contact comes from the arguments built
 * by newInstance, or from saved state in onCreate. loadContact fetches a fresh copy in the
 * background, stores it in the contact field and calls bindContact to fill the inflated rootView.
 * Tapping a cart button starts a CartInfoLoader, which fetches the cart's listing ids and passes
 * them to onCartPropertiesLoaded; that method publishes search criteria through the activity's
 * SearchSuggestionsViewModel, and the loader then reloads the contact.
 */
package com.aldevex.fragments;

import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.aldevex.FilterCriteria;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.ApiService;
import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.events.ChatStatusEvent;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.search.SearchCriteriaFactory;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.PhoneUtils;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;
import com.aldevex.views.ContactMenuOption;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ContactDetailsFragment extends BaseContactFragment<IMraContact> {
    public static final String TAG = ContactDetailsFragment.class.getSimpleName();
    /**
     * Replaced after each successful background load, and saved to and restored from the instance
     * state under the "contact" key.
     */
    protected IMraContact contact;

    /**
     * Null until createContentView runs; bindContact and the section setters skip their view work
     * while it is null.
     */
    private View rootView;

    /**
     * Holds only the most recently started cart task, so onStop can cancel it; each cart tap
     * overwrites the reference.
     */
    protected CartInfoLoader cartLoader;

    /**
     * The "contact" and "is_read_only" keys written here are read back by onCreate and isEditable.
     */
    public static ContactDetailsFragment newInstance(IMraContact contact, boolean readOnly) {
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_read_only", readOnly);
        args.putParcelable("contact", contact);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bind a phone number button.
     *
     * @param buttonId The button resource id.
     * @param label The label.
     * @param phone The phone number.
     * @return True if no button was bound; false otherwise.
     */
    private boolean bindPhoneButton(int buttonId, String label, String phone, boolean isAlert) {
        // When the layout has no view with this id, returns true without binding anything.
        TextView button = (TextView) rootView.findViewById(buttonId);
        if (button == null) {
            return true;
        }

        // A number is shown only when PhoneUtils accepts it and the fragment is not in alert mode;
        // in every other case the button is hidden and true is returned.
        if (PhoneUtils.isValidPhoneNumber(phone, true) && !isAlert) {
            button.setText(label + " " + PhoneUtils.formatPhoneNumber(phone));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialing needs a host activity, so a tap after the fragment is detached does
                    // nothing.
                    if (getActivity() != null) {
                        PhoneUtils.dialPhoneNumber(getActivity(), PhoneUtils.formatPhoneNumber(phone), null);
                    }
                }
            });

            button.setVisibility(View.VISIBLE);
            return false;
        } else {
            button.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Returns null for a missing parent or cart, and populateCartContainer skips those entries.
     */
    private View createCartButton(final MraCartInfo cart, ViewGroup parent) {
        if (parent == null || cart == null) {
            return null;
        }

        // Inflated without a parent so the caller can add it; the layout root is cast to TextView,
        // so it must be one.
        View view = View.inflate(parent.getContext(), LayoutResources.view_cart_button, null);
        TextView button = (TextView) view;
        int count = cart.getCount();
        // Example: a cart whose value is "Favorites" with count 3 gets the title "Favorites (3)";
        // with count 0 the count is left off.
        String title = cart.getValue() + (count > 0 ? (" (" + count + ")") : "");
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new task because an AsyncTask can run only once; the cart goes
                // to the constructor for onCartPropertiesLoaded and to execute for the background
                // fetch.
                cartLoader = new CartInfoLoader(cart);
                cartLoader.execute(cart);
                HsAnalytics.trackEvent("mls integration", "view contact cart", "from mls menu");
            }
        });

        return view;
    }

    /**
     * Populate a carts container.
     *
     * @param carts The cart list.
     * @param containerId The carts container id.
     * @return True if something was populated; false otherwise.
     */
    private boolean populateCartContainer(List<MraCartInfo> carts, int containerId) {
        ViewGroup cartsContainer = (ViewGroup) rootView.findViewById(containerId);
        // Bound again after each reload, so the buttons of the last binding go first.
        if (cartsContainer != null) {
            cartsContainer.removeAllViews();
        }

        // A null or empty list, or a missing container, returns false so the caller shows its
        // placeholder; the container was already cleared above, so no old buttons remain.
        if (carts == null || carts.size() <= 0 || cartsContainer == null) {
            return false;
        }

        for (int i = 0; i < carts.size(); i++) {
            MraCartInfo cart = carts.get(i);
            View view = createCartButton(cart, cartsContainer);
            if (view != null) {
                cartsContainer.addView(view);
                // The container becomes visible only once a button is added, yet true is returned
                // even when every entry was skipped.
                cartsContainer.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    /**
     * Fills every section of rootView from the given contact. It can run many times, from
     * createContentView, reload and after each background load.
     */
    private void bindContact(final IMraContact contact) {

        // Posted before the rootView check, so the event goes out even when no view exists yet.
        NotificationEventBus.post(new ChatStatusEvent(contact.getDisplayName(), true));

        if (rootView == null) {
            return;
        }

        TextView fullName = (TextView) rootView.findViewById(IdResources.contacts_details_title);
        if (fullName != null) {
            fullName.setText(contact.getDisplayName());
        }

        // Cell phone button
        final String cell = contact.getCellPhone();
        bindPhoneButton(IdResources.button_mobile_phone, "Mobile #", cell, isAlert());
        // isEmpty ends up true when at least one phone is valid or the email is non-empty; it only
        // decides whether the no-information placeholder is hidden.
        boolean isEmpty = PhoneUtils.isValidPhoneNumber(cell, true);

        final String office = contact.getOfficePhone();
        bindPhoneButton(IdResources.button_office_phone, "Work #", office, isAlert());
        isEmpty = PhoneUtils.isValidPhoneNumber(office, true) || isEmpty;

        final String phone = contact.getPrimaryPhone();
        bindPhoneButton(IdResources.button_primary_phone, "Home #", phone, isAlert());
        isEmpty = PhoneUtils.isValidPhoneNumber(phone, true) || isEmpty;

        // Bind the email address
        final String email = contact.getEmailAddress();
        TextView emailButton = (TextView) rootView.findViewById(IdResources.button_contact_send_email);
        // With an empty email the button keeps its layout visibility and gets no listener.
        if (emailButton != null && !TextUtils.isEmpty(email)) {
            // Alert mode hides the email button, as it does the phone buttons.
            emailButton.setVisibility(isAlert() ? View.GONE : View.VISIBLE);
            emailButton.setText("Email " + email);
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no app can handle the email, an error text is shown instead of letting
                    // the exception escape the click.
                    try {
                        EmailUtils.sendEmail(getActivity(), email);
                    } catch (ActivityNotFoundException e) {
                        showErrorText(getString(StringResources2.error_sending_email), false);
                    }
                }
            });
        }

        isEmpty = !TextUtils.isEmpty(email) || isEmpty;

        if (isEmpty) {
            // Hide the placeholder shown when there is no contact information
            View noContactInfo = rootView.findViewById(IdResources.no_contact_information);
            if (noContactInfo != null) {
                noContactInfo.setVisibility(View.GONE);
            }
        }

        View editContactButton = rootView.findViewById(IdResources.btn_edit_contact);
        // Shown only when isEditable allows it; otherwise the button keeps its visibility from the
        // layout.
        if (editContactButton != null && isEditable()) {
            editContactButton.setVisibility(View.VISIBLE);
            editContactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show the edit form
                    ContactEditFragment fragment = ContactEditFragment.newInstance(contact);
                    // The edit form is built from the contact captured when this binding ran.
                    FragmentNavigator.showFragment(getFragmentManager(), fragment);
                }
            });
        }

        // Carts
        boolean carts = populateCartContainer(contact.getCarts(), IdResources.dynamic_carts_container);
        // The no-cart placeholder is hidden when buttons were added and shown when nothing was
        // populated.
        View noCarts = rootView.findViewById(IdResources.no_cart_available);
        if (noCarts != null) {
            noCarts.setVisibility(carts ? View.GONE : View.VISIBLE);
        }

        // Saved searches and auto emails reuse the cart container logic with the contact's objects
        // of each type; when a feature is off, its whole section, header included, is hidden.
        if (ApiService.getInstance().isSavedSearchesEnabled()) {
            boolean savedSearches = populateCartContainer(contact.getObjects(IMraContact.Type.SavedSearches), IdResources.dynamic_saved_searches_container);
            View noSavedSearches = rootView.findViewById(IdResources.no_saved_searches_available);
            if (noSavedSearches != null) {
                noSavedSearches.setVisibility(savedSearches ? View.GONE : View.VISIBLE);
            }
        } else {
            setSavedSearchesSectionVisible(false);
        }

        if (ApiService.getInstance().isAutoEmailsEnabled()) {
            boolean autoEmails = populateCartContainer(contact.getObjects(IMraContact.Type.AutoEmails), IdResources.dynamic_auto_emails_container);
            View noAutoEmails = rootView.findViewById(IdResources.no_auto_emails_available);
            if (noAutoEmails != null) {
                noAutoEmails.setVisibility(autoEmails ? View.GONE : View.VISIBLE);
            }
        } else {
            setAutoEmailsSectionVisible(false);
        }
    }

    /**
     * Fetches a cart's listing ids on a worker thread, then on the main thread publishes them and
     * reloads the contact. As an inner class it uses the fragment's contact field and methods.
     */
    class CartInfoLoader extends AsyncTask<MraCartInfo, Void, Exception> {
        /**
         * Replaced by the service result, which may be null; onPostExecute checks for that before
         * using it.
         */
        private List<String> cartProperties = new ArrayList<String>();
        private MraCartInfo cartInfo;

        public CartInfoLoader(MraCartInfo cartInfo) {
            this.cartInfo = cartInfo;
        }

        @Override
        protected Exception doInBackground(MraCartInfo... params) {
            try {
                // Only params[0] is read, so execute must be given at least one cart.
                cartProperties = ApiService.getInstance().getCartListingIds(params[0]);
            } catch (Exception ex) {
                // The failure is returned rather than thrown, so onPostExecute receives it on the
                // main thread.
                return ex;
            }

            return null;
        }

        @Override
        public void onPostExecute(Exception ex) {
            showError(ex);
            // Properties are handed on only after a success with a non-null list.
            if (ex == null && cartProperties != null) {
                onCartPropertiesLoaded(cartProperties, cartInfo);
            }


            // The contact is fetched again after every cart load, whether it succeeded or failed.
            loadContact(contact);

            checkSession(ex);
        }
    }

    /**
     * An empty id list only shows a toast; a non-empty one becomes search criteria for the
     * activity.
     */
    protected void onCartPropertiesLoaded(List<String> listIds, MraCartInfo cartInfo) {
        if (listIds.size() > 0) {
            Timber.d("Loaded " + listIds.size() + " properties");

            String cartTitle = cartInfo.getValue();
            // Example: first name "Ann" and cart value "Favorites" give the title "Ann's
            // Favorites"; without a first name the cart value is used alone.
            if (!TextUtils.isEmpty(contact.getFirstName())) {
                cartTitle = String.format("%s's %s", contact.getFirstName(), cartTitle);
            }

            FilterCriteria criteria;
            // Saved-search and auto-email carts pass the cart itself to build their criteria;
            // every other cart type is searched by listing ids alone.
            if (cartInfo.getCartType() == MraCartInfo.CartType.SavedSearch || cartInfo.getCartType() == MraCartInfo.CartType.AutoEmail) {
                criteria = SearchCriteriaFactory.createCartCriteria(cartTitle, listIds, cartInfo);
            } else {
                criteria = SearchCriteriaFactory.createListingCriteria(cartTitle, listIds);
            }

            // The contact is set on the service before the criteria are published.
            ApiService.getInstance().setCurrentContact(contact);
            // The view model is scoped to the activity, so observers of its criteria holder there
            // receive this criteria; without an activity nothing is published.
            if (getActivity() != null) {
                SearchSuggestionsViewModel searchSuggestionsViewModel =
                        new ViewModelProvider(getActivity())
                                .get(SearchSuggestionsViewModel.class);

                searchSuggestionsViewModel.getCriteriaHolder().setValue(criteria);
            }
        } else {
            showNoPropertiesToast();
        }
    }

    /**
     * Does nothing before rootView exists; each of the three views is looked up separately and
     * skipped when absent.
     */
    protected void setAutoEmailsSectionVisible(boolean visible) {
        // show or hide the header, placeholder and container
        if (rootView != null) {
            View sectionHeader = rootView.findViewById(IdResources.auto_emails_section_header);
            if (sectionHeader != null) {
                sectionHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            View noAutoEmails = rootView.findViewById(IdResources.no_auto_emails_available);
            if (noAutoEmails != null) {
                noAutoEmails.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            View autoEmailsContainer = rootView.findViewById(IdResources.dynamic_auto_emails_container);
            if (autoEmailsContainer != null) {
                autoEmailsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Same steps as setAutoEmailsSectionVisible, applied to the saved-search header, placeholder
     * and container ids.
     */
    protected void setSavedSearchesSectionVisible(boolean visible) {
        // show or hide the header, placeholder and container
        if (rootView != null) {
            View sectionHeader = rootView.findViewById(IdResources.saved_searches_section_header);
            if (sectionHeader != null) {
                sectionHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            View noAutoEmails = rootView.findViewById(IdResources.no_saved_searches_available);
            if (noAutoEmails != null) {
                noAutoEmails.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            View autoEmailsContainer = rootView.findViewById(IdResources.dynamic_saved_searches_container);
            if (autoEmailsContainer != null) {
                autoEmailsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {

        // Binds at once if a contact is already known; a later background load rebinds into this
        // same view.
        rootView = (View) inflater.inflate(LayoutResources.fragment_contact_details, container, false);
        if (contact != null) {
            bindContact(contact);
        }

        return rootView;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getPlainContainerId() {
        return IdResources.user_account_fragment_container;
    }

    @Override
    public void closeActivity() {
        // Posts the default menu selection on the event bus; no activity is finished here.
        NotificationEventBus.post(ContactMenuOption.SELECT_DEFAULT);
    }

    @Override
    public int getTitleResId() {
        return StringResources2.contact;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved contact is used and no load starts here; on first creation
        // the argument contact is also fetched again in the background.
        if (savedInstanceState != null) {
            IMraContact savedContact = savedInstanceState.getParcelable("contact");
            // A missing saved contact leaves the field null, and createContentView then binds
            // nothing.
            if (savedContact != null) {
                contact = savedContact;
            }
        } else if (getArguments() != null) {
            contact = getArguments().getParcelable("contact");
            loadContact(contact);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once a load has finished, this saves the latest loaded copy rather than the argument
        // copy.
        outState.putParcelable("contact", contact);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the cart task; the contact load from loadContact is not stored in any field.
        TaskUtils.cancelTask(cartLoader, true);
    }

    @Override
    public void reload() {
        // Rebinds from the current contact field without fetching anything.
        bindContact(contact);
    }

    /**
     * Loads the contact's details (its carts, saved searches and auto emails) again and shows them.
     */
    protected void loadContact(final IMraContact toLoad) {
        // Null input starts no task.
        if (toLoad == null) {
            return;
        }
        new AsyncTask<Void, Void, Exception>() {
            private IMraContact loaded;

            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    loaded = ApiService.getInstance().loadContactDetails(toLoad);
                } catch (Exception ex) {
                    return ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception ex) {
                // The result is applied only on success and only while the fragment is still
                // added, so a late result is dropped; after a failure the previous contact stays.
                if (ex == null && isAdded()) {
                    contact = loaded;
                    bindContact(contact);
                }
            }
        }.execute();
    }

    protected void showNoPropertiesToast() {
        // A toast needs a host activity, so nothing is shown once the fragment is detached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(StringResources2.no_properties_match), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void registerWithHost() {
        registerCallbacks(this);
    }

    public boolean isEditable() {
        // Editable only when arguments exist, "is_read_only" is false or missing, and the service
        // has contact editing enabled.
        return getArguments() != null && !getArguments().getBoolean("is_read_only", false) && ApiService.getInstance().isContactEditingEnabled();
    }
}
