/*
 * Lists the contacts loaded from ApiService in a ListView. Tapping one either opens its details
 * or, in picker mode, posts a SaveToEvent carrying that contact's id. onCreate builds the adapter
 * and starts LoadContactsTask, unless contacts come back from getSavedItems or a running load is
 * restored. createContentView then attaches the adapter and sets the add button and loading state
 * from whether that task is running. In normal mode a tap starts ContactDetailTask, which fetches
 * full details, updates the list held by the fragment registered under TAG and shows
 * ContactDetailsFragment.
 */
package com.aldevex.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.adapters.BaseApiAdapter;
import com.aldevex.analytics.AnalyticsEventFactory;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.ApiService;
import com.aldevex.apis.IMraContact;
import com.aldevex.apis.contacts.ContactSorter;
import com.aldevex.events.SaveToEvent;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.views.ContactMenuOption;
import com.aldevex.events.NotificationEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing the logged-in user's contacts and
 * allowing new contacts to be created or existing ones modified.
 */
public class MyContactsFragment extends BaseContactFragment<IMraContact> {

    public static final String TAG = MyContactsFragment.class.getSimpleName();

    /**
     * Created in onCreate, which runs before createContentView hands it to the ListView.
     */
    protected ContactsAdapter contactsAdapter;
    protected LoadContactsTask loadContactsTask;
    private ContactDetailTask contactDetailTask;

    /**
     * Read from the arguments in createContentView and passed on to ContactDetailsFragment, so a
     * read-only list opens read-only details.
     */
    private boolean readOnly;
    private SaveToEvent saveToEvent;

    // Handle to the "add contact button".
    private View addButton;

    /**
     * With an event, builds a read-only picker with no header: tapping a contact posts saveToEvent
     * instead of opening its details. Without one, the agent's own list, which may be edited.
     */
    public static MyContactsFragment newInstance(SaveToEvent saveToEvent) {
        MyContactsFragment fragment = new MyContactsFragment();

        Bundle args = new Bundle();
        args.putBoolean("hide_header", saveToEvent != null);
        args.putBoolean("read_only", saveToEvent != null);
        args.putParcelable("save_to_event", saveToEvent);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The lookup by TAG finds the registered list, which may be this fragment, and adds or
     * replaces the contact there before the details screen is pushed.
     */
    protected void showContactProfile(IMraContact contact, boolean fromMenuActionAndShouldTrack) {
        FragmentManager fragmentManager = getFragmentManager();

        // Update the contact in the existing contacts list, if there is one
        MyContactsFragment currentFr = (MyContactsFragment)FragmentNavigator.findFragment(fragmentManager, TAG);
        if(currentFr != null) {
            currentFr.updateContact(contact);
        }

        // Show contact profile
        FragmentNavigator.showFragment(fragmentManager, ContactDetailsFragment.newInstance(contact, this.readOnly));

        if(fromMenuActionAndShouldTrack) {
            HsAnalytics.trackEvent("mls integration", "view contact", "from mls menu");
            HsAnalytics.sendEvent(AnalyticsEventFactory.create("Connect MLS Contact Profile Opened"));
        }
    }

    protected void setAddButtonVisible(boolean visible) {
        // In a list that cannot be edited the button is never shown or hidden here; it keeps its
        // layout visibility.
        if(addButton == null || !canEdit())
            return;

        if(addButton instanceof FloatingActionButton) {
            if(visible) ((FloatingActionButton)addButton).show();
            else ((FloatingActionButton)addButton).hide();
        }
        else addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the list
        rootView = inflater.inflate(LayoutResources.fragment_my_contacts, container, false);
        // A null view is returned as is, and no further setup is done.
        if(rootView == null)
            return rootView;

        boolean hideHeader = false;
        Bundle arguments = getArguments();
        if(arguments != null) {
            // Get the read-only setting from arguments
            this.readOnly = getArguments().getBoolean("read_only", false);

            // Hide the header if requested
            hideHeader = getArguments().getBoolean("hide_header", false);

            this.saveToEvent = arguments.getParcelable("save_to_event");
        }

        // The title view may be absent from the layout
        View title = rootView.findViewById(IdResources.my_contacts_title);
        if(title != null)
            title.setVisibility(hideHeader ? View.GONE : View.VISIBLE);

        // Get a handle to the add button and go ahead and save it for later.
        this.addButton = rootView.findViewById(IdResources.btn_add_contact);
        // The click handler is attached only when editing is allowed, so a read-only list's button
        // does nothing.
        if(this.addButton != null && canEdit()) {
            this.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the edit screen with no contact passed in.
                    ContactEditFragment cef = ContactEditFragment.newInstance(null);
                    FragmentNavigator.showFragment(getFragmentManager(), cef);
                }
            });
        }

        // Just set the adapter and events
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        // The layout must contain android.R.id.list; the result is used without a null check.
        listView.setAdapter(this.contactsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected is ignored. For example, tapping row 2
                // twice starts only one detail load.
                if(selectedPosition != position) {
                    selectedPosition = position;
                    onContactSelected(view, (IMraContact)(parent.getAdapter().getItem(position)));
                }
            }
        });

        // A running load hides the add button and shows the spinner. Otherwise the button is shown
        // only when saved contacts exist.
        if(TaskUtils.isRunning(loadContactsTask, false)) {
            setAddButtonVisible(false);
            setLoading(true);
        } else {
            List<IMraContact> contacts = getSavedItems();
            if(contacts != null) {
                // Show add button only if we already have contacts and we're not loading
                setAddButtonVisible(true);
            }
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
        com.aldevex.events.NotificationEventBus.post(ContactMenuOption.SELECT_DEFAULT);

        dismissOrPop();
    }

    @Override
    public int getLayoutId() {
        return StringResources2.my_contacts;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity() != null) {
            HsAnalytics.trackScreen(getActivity(), "mls contacts");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than at field declaration because its constructor needs getActivity,
        // which is available after onAttach.
        this.contactsAdapter = new ContactsAdapter();

        // If our instance is being restored...
        if(savedInstanceState != null) {
            // Try to get contacts from the cache. If no contacts
            // are there, we'll need to load them here.
            List<IMraContact> contacts = getSavedItems();
            if(contacts != null) {
                this.contactsAdapter.addContacts(contacts);
            } else if(!this.restoreLoadingState(true)) {
                loadContacts();
            }
        } else {
            loadContacts();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both tasks are passed to TaskUtils with true whenever the fragment stops.
        TaskUtils.isRunning(this.loadContactsTask, true);
        TaskUtils.isRunning(this.contactDetailTask, true);
    }

    @Override
    public void reload() {
        loadContacts();
    }

    /**
     * Does nothing before onCreate has created the adapter.
     */
    public void updateContact(IMraContact contact) {
        if(this.contactsAdapter != null)
            this.contactsAdapter.addOrUpdateContact(contact);
    }

    public void removeContact(String contactId) {
        if(this.contactsAdapter != null)
            this.contactsAdapter.removeContact(contactId);
    }

    /**
     * Returns true if the contacts can be modified by the user.
     */
    public boolean canEdit() {
        // Editing needs three things: arguments are present, the list is not read-only, and
        // ApiService has contact editing enabled. Missing arguments therefore mean false.
        return getArguments() != null && !getArguments().getBoolean("read_only", false) && ApiService.getInstance().isContactEditingEnabled();
    }

    /**
     * Loads contacts.
     */
    protected void loadContacts() {
        loadContactsTask = new LoadContactsTask();
        loadContactsTask.execute();
    }

    @Override
    public void registerWithHost() {
        registerCallbacks(this);
    }

    protected void onContactSelected(View v, IMraContact contact) {
        // In picker mode the event receives the result code and the contact id, then is posted,
        // and no details are loaded.
        if(this.saveToEvent != null) {
            this.saveToEvent.setResultCode(4);
            this.saveToEvent.setTargetName(contact.getId());
            NotificationEventBus.post(this.saveToEvent);
            return;
        }

        // Load contact details and show the activity, passing the contact details
        TaskUtils.isRunning(this.contactDetailTask, true);
        this.contactDetailTask = new ContactDetailTask(v);
        this.contactDetailTask.execute(contact);
    }

    /**
     * AsyncTask for loading contact details from the server.
     */
    class ContactDetailTask extends AsyncTask<IMraContact, Void, Exception> {

        private IMraContact loadedContact;
        private View anchorView;

        public ContactDetailTask(View anchorView) {
            this.anchorView = anchorView;
        }

        @Override
        protected Exception doInBackground(IMraContact... params) {
            try {
                // Any exception is returned and handled on the UI thread in onPostExecute.
                loadedContact = ApiService.getInstance().loadContactDetails(params[0]);
            } catch(Exception ex) {
                return ex;
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            // Show "loading" progress for the given view.
            setItemLoading(anchorView, true);
        }

        @Override
        public void onCancelled(Exception result) {
            // Clears the row's spinner when the task is cancelled, because onPostExecute does not
            // run then.
            setItemLoading(anchorView, false);
        }

        @Override
        public void onPostExecute(Exception result) {
            setItemLoading(anchorView, false);
            // showError and checkSession receive null on success as well as the error on failure.
            showError(result);
            checkSession(result);
            if (result == null) {
                showContactProfile(loadedContact, true);
            }
        }
    }

    class ContactsAdapter extends BaseApiAdapter {

        /**
         * Its order is the order of the rows.
         */
        private List<IMraContact> contacts = new ArrayList<>();

        public ContactsAdapter() {
            super(MyContactsFragment.this.getActivity());
        }

        public void addOrUpdateContact(IMraContact contact) {
            // Matching uses IMraContact equality. A new contact is appended and the whole list
            // re-sorted; a known one is replaced at its current index without re-sorting.
            if(!this.contacts.contains(contact)) {
                this.contacts.add(contact);
                ContactSorter.sort(this.contacts);
            } else {
                int idx = this.contacts.indexOf(contact);
                this.contacts.set(idx, contact);
            }
            notifyDataSetChanged();
        }

        public void removeContact(String contactId) {
            // Removes only the first contact whose id matches, then stops. A null id matches
            // nothing.
            for(int i = 0; i < this.contacts.size(); i++) {
                if(contactId != null && contactId.equals(this.contacts.get(i).getId())) {
                    this.contacts.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        /**
         * Add a collection of contacts to this adapter
         */
        public void addContacts(List<IMraContact> entries) {
            // Appends without sorting or removing duplicates, so callers clear first when
            // replacing the list.
            this.contacts.addAll(entries);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contacts == null ? 0 : contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return this.contacts.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // Reuses recycled rows and inflates a new one only when none is offered.
                convertView = inflater.inflate(LayoutResources.list_generic_loadable_item, parent, false);
            }

            if(convertView != null) {
                TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
                if(tv != null)
                    tv.setText(this.contacts.get(position).getDisplayName());
            }

            return convertView;
        }
    }

    class LoadContactsTask extends AsyncTask<Void, Void, Exception> {

        /**
         * Still null when the load fails.
         */
        private List<IMraContact> loadedContacts;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // Call the API to load my contacts
                loadedContacts = ApiService.getInstance().loadContacts();
            } catch(Exception ex) {
                return ex;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            setAddButtonVisible(false);
            setLoading(true);
        }

        @Override
        protected void onPostExecute(Exception result) {
            setLoading(false);
            showError(result);
            if(result == null) {
                // Clearing first makes a reload replace the rows rather than add to them.
                contactsAdapter.contacts.clear();
                contactsAdapter.addContacts(loadedContacts);
                // Counts a null or empty result as an empty list.
                setEmpty(loadedContacts == null || loadedContacts.size() == 0);
                setAddButtonVisible(true);

                // Show the pending contact, if any, while this fragment is visible.
                IMraContact pendingContact = ApiService.getInstance().getPendingContact();
                // The pending contact is opened only while this fragment is visible, but its token
                // below is cleared either way.
                if(pendingContact != null && isVisible()) {
                    // Found a contact, show the contact details..
                    showContactProfile(pendingContact, false);
                }
            }

            // Whether or not there was an exception, clear the contact token from ApiService.
            ApiService.getInstance().setPendingContactToken(null);

            checkSession(result);
            // Runs after failures too, when loadedContacts is null, and onCreate then finds no
            // saved items on restore and loads again.
            saveItems(loadedContacts);

            // Clearing the field lets later isRunning checks treat the load as finished.
            loadContactsTask = null;
        }
    }
}
