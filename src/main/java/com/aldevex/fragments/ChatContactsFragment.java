/*
 * Shows a dialog with tabbed lists of chat contacts, lets the user search them, and posts an event
 * when one is picked. onCreate loads app contacts from ChatService, sorted by name, and device
 * contacts from ChatContactSearch. createContentView then builds a ContactsPagerAdapter with three
 * pages when there are app contacts and two otherwise, and wires up the tabs and the search field.
 * Each page is a ListView backed by a ContactListAdapter; typing calls filterPages, which hands
 * the text to every cached page adapter, and each adapter filters on a background
 * ContactFilterTask. Rows with ids HEADER_VIEW and NO_CONTACTS_VIEW are mixed into the lists as
 * section headers and empty placeholders and are ignored on click.
 */
package com.aldevex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatContactSearch;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.events.ChatContactEvent;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.util.PermissionUtils;
import com.aldevex.util.ViewUtils2;
import com.aldevex.widgets.CustomFontEditText;
import com.aldevex.widgets.MultiAvatarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ChatContactsFragment extends BaseDialogFragment {
	
	public static final String TAG = ChatContactsFragment.class.getSimpleName();
	/**
	 * participants holds app contacts from ChatService and conversationParticipants holds device
	 * contacts; buildPage adds a placeholder row straight into either list when it is empty.
	 */
	protected List<ChatParticipant> participants, conversationParticipants;
	/**
	 * The search watcher reads this field at each keystroke, so after reloadContacts swaps it,
	 * filtering reaches the new adapter.
	 */
	protected ContactsPagerAdapter pagerAdapter;
	protected CustomFontEditText searchField;
	
	private List<ChatParticipant> loadContacts() {
		return ChatService.getInstance().getContacts();
	}
	
	/**
	 * The conversation is stored under selectedConversation; onContactClick reads it back and
	 * sends it along with the chosen contact.
	 */
	public static ChatContactsFragment newInstance(ChatConversation conversation) {
		ChatContactsFragment fragment = new ChatContactsFragment();

		Bundle args = new Bundle();
		args.putParcelable("selectedConversation", conversation);
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Sorts in place, ignoring case; when either entry is null the pair compares as equal.
	 */
	private void sortByName(List<ChatParticipant> contacts) {
		Collections.sort(contacts, new Comparator<ChatParticipant>() {
			
			@Override
			public int compare(ChatParticipant lhs, ChatParticipant rhs) {
				if (lhs != null && rhs != null) {
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				} else {
					return 0;
				}
			}
		});		
	}
	
	/**
	 * Returns 0; the layout is inflated directly in createContentView.
	 */
	@Override
	public int getLayoutId() {
		return 0;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutResources.fragment_chat_contacts, container, false);
		if (view != null) {
			// Page count follows the app contact list: 5 app contacts give 3 tabs, none gives 2,
			// which leaves out the app tab at position 2. participants must already be set by
			// onCreate.
			pagerAdapter = new ContactsPagerAdapter(participants.size() > 0 ? 3 : 2);

			ViewPager pager = (ViewPager) view.findViewById(IdResources.view_pager);
			pager.setAdapter(pagerAdapter);

			TabLayout tabLayout = (TabLayout) view.findViewById(IdResources.sliding_tab_view);
			tabLayout.setupWithViewPager(pager);

			searchField = (CustomFontEditText) view.findViewById(android.R.id.edit);
			// Every text change refilters all built pages, and an empty string switches filtering
			// off in each adapter.
			searchField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count) {
					pagerAdapter.filterPages(text);
				}

				@Override
				public void beforeTextChanged(CharSequence text, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable text) {
				}
			});
		}
		return view;
	}
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Acts only once the view exists. It reloads only the device contacts, then installs a fresh
	 * pager adapter so every page is rebuilt, recomputing the page count from the current app
	 * contacts. The old cached page views, and any filter applied to them, go with the old
	 * adapter.
	 */
	public void reloadContacts() {
		if (getView() != null) {
			this.conversationParticipants = ChatContactSearch.loadDeviceContacts(getActivity());
			this.pagerAdapter = new ContactsPagerAdapter(participants.size() > 0 ? 3 : 2);
			ViewPager pager = (ViewPager) getView().findViewById(IdResources.view_pager);
			pager.setAdapter(pagerAdapter);
		}
	}

	/**
	 * Re-applies the current search text after a 10 ms delay on the calling thread's looper; empty
	 * text is skipped because new adapters start unfiltered.
	 */
	public void refreshFilter() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (pagerAdapter != null && searchField != null) {
					Editable text = searchField.getText();
					if (!TextUtils.isEmpty(text)) {
						pagerAdapter.filterPages(text);
					}
				}
			}
		}, 10);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sorting is skipped for an empty list, and device contacts are loaded only while an
		// activity is attached.
		this.participants = loadContacts();
		if (participants.size() > 0) {
			sortByName(participants);
		}
		if (getActivity() != null) {
			this.conversationParticipants = ChatContactSearch.loadDeviceContacts(getActivity());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// checkPermission throws when READ_CONTACTS is not granted, and the catch then requests it
		// with request code 2.
		try {
			PermissionUtils.checkPermission("android.permission.READ_CONTACTS");
		} catch (PermissionDeniedException e) {
			PermissionUtils.requestPermission(getActivity(), null, 2, "android.permission.READ_CONTACTS");
		}
	}

	/**
	 * Pages are ListViews built lazily and cached by position in pageViews, so filterPages can
	 * reach every page built so far.
	 */
	class ContactsPagerAdapter extends PagerAdapter {
		
		private final int pageCount;
		SparseArray<View> pageViews;
		
		public ContactsPagerAdapter(int pageCount) {
			this.pageCount = pageCount;
			pageViews = new SparseArray<View>(pageCount);
		}

		/**
		 * Page 1 lists device contacts and page 2 app contacts, each falling back to a single
		 * NO_CONTACTS_VIEW row. Any other page, the combined tab at 0, merges both lists: with no
		 * contacts at all it shows one placeholder. Otherwise, on a three-page pager, an app
		 * section with a header comes first, then a device section with its own header, and an
		 * empty section gets a placeholder. Example: 2 app and 0 device contacts give header, 2
		 * contacts, header, placeholder.
		 */
		private ContactListAdapter buildPage(int page) {
			ContactListAdapter adapter = new ContactListAdapter();

			if (page == 1) {
				if (conversationParticipants.size() == 0) {
					conversationParticipants.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
				}
				adapter.addContacts(conversationParticipants);
			} else if (page == 2) {
				if (participants.size() == 0) {
					participants.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
				}
				adapter.addContacts(participants);
			} else {
				List<ChatParticipant> allAppContacts = new ArrayList<ChatParticipant>();
				List<ChatParticipant> allPhoneContacts = new ArrayList<ChatParticipant>();
				if (participants.size() == 0 && conversationParticipants.size() == 0) {
					allPhoneContacts.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
					adapter.addContacts(allPhoneContacts);
				} else {
					if (pageCount == 3) {
						if (participants.size() > 0) {
							allAppContacts.addAll(participants);
							// The header goes in at index 0 after addAll so it sits above the
							// section's contacts.
							allAppContacts.add(0, new ChatParticipant("HEADER_VIEW", "NESTVIEW CONTACTS"));
							adapter.addContacts(allAppContacts);
						} else if (participants.size() == 0 && conversationParticipants.size() > 0) {
							allAppContacts.add(new ChatParticipant("HEADER_VIEW", "NESTVIEW CONTACTS"));
							allAppContacts.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
							adapter.addContacts(allAppContacts);
						}
					}

					if (conversationParticipants.size() > 0) {
						allPhoneContacts.addAll(conversationParticipants);
						allPhoneContacts.add(0, new ChatParticipant("HEADER_VIEW", "YOUR CONTACTS"));
						adapter.addContacts(allPhoneContacts);
					} else {
						allPhoneContacts.add(new ChatParticipant("HEADER_VIEW", "YOUR CONTACTS"));
						allPhoneContacts.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
						adapter.addContacts(allPhoneContacts);
					}
				}
			}
			return adapter;
		}

		/**
		 * Header and placeholder rows are ignored. For a real contact, the avatar and name views
		 * get transition names and are collected as shared-element pairs. A ContactSelected event
		 * then carries the contact, the conversation from the arguments and those pairs.
		 */
		protected void onContactClick(AdapterView<?> parent, View view, int position) {
			ChatParticipant contact = (ChatParticipant) parent.getAdapter().getItem(position);
			if (contact != null && !"HEADER_VIEW".equals(contact.getId()) &&
					!"NO_CONTACTS_VIEW".equals(contact.getId())) {
				List<Pair> sharedElements = new ArrayList<>();

				View photoView = view.findViewById(IdResources.avatar_container);
				if (photoView != null) {
					String transitionPhoto = getStringOrNull(StringResources2.transition_photo);
					ViewCompat.setTransitionName(photoView, getStringOrNull(StringResources2.transition_photo));
					sharedElements.add(new Pair(photoView, transitionPhoto));
				}

				View contactNames = view.findViewById(IdResources.contact_names);
				if (contactNames != null) {
					String transitionName = getStringOrNull(StringResources2.transition_name);
					ViewCompat.setTransitionName(contactNames, getStringOrNull(StringResources2.transition_name));
					sharedElements.add(new Pair(contactNames, transitionName));
				}

				ChatConversation conversation = (ChatConversation) getArguments().getParcelable("selectedConversation");
				NotificationEventBus.post(new ChatContactEvent(contact, conversation,
						ChatContactEvent.EventType.ContactSelected, sharedElements));
				HsAnalytics.trackEventWithLabel("chat", "open contact", "from contact list");
			}
		}
		
		/**
		 * Only cached pages that are list views with a ContactListAdapter are filtered; a page
		 * built later starts unfiltered.
		 */
		public void filterPages(CharSequence filter) {
			for (int i = 0; i < pageViews.size(); i++) {
				int key = pageViews.keyAt(i);
				View page = pageViews.get(key);
				if (page != null && page instanceof AbsListView) {
					ListAdapter adapter = ((AbsListView)page).getAdapter();
					if (adapter != null && adapter instanceof ContactListAdapter) {
						((ContactListAdapter)adapter).filter(filter);
					}
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (container != null && object != null && object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
			if (container != null && getActivity() != null) {
				ListView listView = (ListView) pageViews.get(position);
				if (listView == null) {
					listView = new ListView(getActivity());
					listView.setAdapter(buildPage(position));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							onContactClick(parent, view, position);
						}
					});
					pageViews.put(position, listView);
				}
				container.addView(listView, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT));
				return listView;
			}
			return null;
        }

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow page order: 0 is the combined list, 1 device contacts, 2 app contacts;
			// any other position gets an empty title.
			if (position == 0) {
				return "All";
			} else if (position == 1) {
				return "Phone";
			} else if (position == 2) {
				return "MLS";
			}
			return "";
		}
	}
	
	/**
	 * Shows either the full contact list or, while filtering, the latest filter result; the ids
	 * HEADER_VIEW and NO_CONTACTS_VIEW select separate row layouts.
	 */
	class ContactListAdapter extends BaseAdapter {
		
		private List<ChatParticipant> contacts = new ArrayList<ChatParticipant>();
		private List<ChatParticipant> filteredContacts;
		private boolean filtering;
		private ContactFilterTask filterTask;
		
		private ChatParticipant getContact(int position) {
			return filtering ? filteredContacts.get(position) : contacts.get(position);
		}

		/**
		 * Appends, so each call adds a section after the earlier ones; null or empty input only
		 * triggers a refresh.
		 */
		public void addContacts(List<ChatParticipant> contacts) {
			if (contacts != null && contacts.size() > 0) {
                this.contacts.addAll(contacts);
            }
            notifyDataSetChanged();
		}
		
		/**
		 * Any running filter task is cancelled first, and a cancelled AsyncTask skips
		 * onPostExecute, so an older, slower search cannot overwrite a newer result. Empty text
		 * restores the full list at once; otherwise matching runs off the main thread over the
		 * full contacts list.
		 */
		public void filter(CharSequence filter) {
			if (filterTask != null) {
				filterTask.cancel(true);
			}
			
			if (filter.length() == 0) {
				setFilteredContacts(null);
			} else {
				filterTask = new ContactFilterTask(contacts, new FilterCallback() {
					
					@Override
					public void onFiltered(List<ChatParticipant> filtered) {
						setFilteredContacts(filtered);
					}
				});
				filterTask.execute(filter);
			}
		}
		
		/**
		 * A null list turns filtering off; any non-null list, even an empty one, is shown in place
		 * of the full list.
		 */
		public void setFilteredContacts(List<ChatParticipant> filtered) {
			this.filteredContacts = filtered;
			this.filtering = filtered != null;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return filtering ? filteredContacts.size() : contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return getContact(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Three row kinds match getItemViewType: 0 header, 1 contact, 2 placeholder. This way a
		 * recycled view is reused only for a row of the same kind.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			ChatParticipant contact = getContact(position);
			if (contact != null) {
				if ("HEADER_VIEW".equals(contact.getId())) {
					return 0;
				} else if ("NO_CONTACTS_VIEW".equals(contact.getId())) {
					return 2;
				} else {
					return 1;
				}
			} else {
				return 1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (convertView == null) {
				if (viewType == 0) {
					convertView = LayoutInflater.from(getActivity())
							.inflate(LayoutResources.list_chat_contact_header, parent, false);
				} else if (viewType == 2) {
					convertView = LayoutInflater.from(getActivity())
							.inflate(LayoutResources.list_chat_no_contacts, parent, false);
				} else {
					convertView = LayoutInflater.from(getActivity())
							.inflate(LayoutResources.list_chat_contact, parent, false);
				}
			}
			
			ChatParticipant contact = getContact(position);

			TextView text = (TextView) ViewUtils2.findView(convertView, android.R.id.text1);
			if (text != null) {
				text.setText(contact.getName());
			}

			text = (TextView) ViewUtils2.findView(convertView, IdResources.contact_names);
			if (text != null) {
				text.setText(contact.getName());
			}

			List<String> photoUrl = new ArrayList<String>();
			photoUrl.add(contact.getAvatarUrl());

			MultiAvatarView photos = (MultiAvatarView) ViewUtils2.findView(convertView, IdResources.avatar_container);
			if (photos != null) {
				photos.setAvatarUrls(photoUrl);
			}

			return convertView;
		}
	}
	
	/**
	 * Keeps contacts whose lowercased name contains the lowercased first parameter, dropping
	 * HEADER_VIEW rows; a placeholder row stays when its name matches. Example: searching "an"
	 * keeps "Dana" and "ANNA" but not "Bob". With no list or no parameter the result is empty,
	 * which still puts the adapter into filtering.
	 */
	class ContactFilterTask extends AsyncTask<CharSequence, Void, List<ChatParticipant>> {
		
		private FilterCallback callback;
		private List<ChatParticipant> participants;
		
		public ContactFilterTask(List<ChatParticipant> participants, FilterCallback callback) {
			this.participants = participants;
			this.callback = callback;
		}

		@Override
		protected List<ChatParticipant> doInBackground(CharSequence... params) {
			List<ChatParticipant> filteredContacts = new LinkedList<ChatParticipant>();
			if (participants != null && params != null && params.length > 0) {
				CharSequence filter = params[0];
				String searchFor = filter.toString().toLowerCase();
				for (ChatParticipant contact : participants) {
					if (!"HEADER_VIEW".equals(contact.getId())) {
						if (contact.getName().toLowerCase().contains(searchFor)) {
							filteredContacts.add(contact);
						}
					}
				}
			}
			return filteredContacts;
		}

		@Override
		protected void onPostExecute(List<ChatParticipant> result) {
			if (callback != null) {
				callback.onFiltered(result);
			}
		}
	}
	
	protected interface FilterCallback {
		public void onFiltered(List<ChatParticipant> filtered);
	}

}
