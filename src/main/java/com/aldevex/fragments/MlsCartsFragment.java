/*
 * Lists the user's MLS carts and acts on the row that is tapped. onCreate restores saved rows or
 * starts CartsLoadTask, which fetches carts off the main thread, moves auto-email carts into their
 * own list, appends synthetic button rows and feeds CartsAdapter. A tap does one of four things:
 * it posts the SaveToEvent given at creation, opens the auto-emails screen, opens the contacts
 * screen, or runs CartPropertiesTask. That task fetches the cart's listing ids and publishes a
 * cart search criteria to the activity's SearchSuggestionsViewModel. Authentication callbacks
 * reload the list or back out.
 */
package com.aldevex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.aldevex.BaseApplication;
import com.aldevex.ColorResources;
import com.aldevex.FilterCriteria;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.activities.AutoEmailsActivity;
import com.aldevex.adapters.BaseApiAdapter;
import com.aldevex.analytics.AnalyticsEventFactory;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.ApiService;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.apis.MraKeyValue;
import com.aldevex.contacts.ui.ContactsActivity;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.events.SaveToEvent;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.SearchCriteriaFactory;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;
import com.aldevex.views.ContactMenuOption;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MlsCartsFragment extends BaseContactFragment<MraCartInfo> {
	public static final String TAG = MlsCartsFragment.class.getSimpleName();
	
	protected CartsLoadTask cartsLoadTask;
	private CartPropertiesTask cartPropertiesTask;
	protected SaveToEvent saveToEvent;
	
	protected CartsAdapter cartsAdapter;
	
	private final ArrayList<MraCartInfo> autoEmails = new ArrayList<>();
	
	private boolean hideHeader;
	
	public static MlsCartsFragment newInstance() {
		return newInstanceWithHeader(false);
	}
	
	/**
	 * Builds the fragment used when a cart is picked as a destination. The header is hidden, and a
	 * tapped cart posts this event instead of opening the cart.
	 */
	public static MlsCartsFragment newInstanceForEvent(SaveToEvent event) {
		MlsCartsFragment frag = new MlsCartsFragment();
		Bundle args = new Bundle();
		
		args.putBoolean("hide_header", true);
		args.putParcelable("save_to_event", event);
		
		frag.setArguments(args);
		
		return frag;
	}
	
	public static MlsCartsFragment newInstanceWithHeader(boolean hideHeader) {
		MlsCartsFragment frag = new MlsCartsFragment();
		Bundle args = new Bundle();
		
		args.putBoolean("hide_header", hideHeader);
		
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutResources.fragment_mls_carts, container, false);
		
		if (rootView != null) {
			Bundle args = getArguments();
			
			if (args != null) {
				// hideHeader is read only here. saveToEvent is also read in onCreate, because the
				// load task started there passes its annotation to the server.
				hideHeader = args.getBoolean("hide_header");
				saveToEvent = args.getParcelable("save_to_event");
			}
			
			View cartsTitle = rootView.findViewById(IdResources.carts_list_title);
			
			// The header is hidden for callers that ask for it, and in alert mode.
			if (cartsTitle != null && (hideHeader || isAlert())) {
				cartsTitle.setVisibility(View.GONE);
			}
			
			ListView list = (ListView)rootView.findViewById(android.R.id.list);
			
			if (list != null) {
				// cartsAdapter is created in onCreate, which runs before the view is built, so
				// rows restored or loaded there appear once it is attached.
				list.setAdapter(cartsAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A tap on the row that is already selected is ignored. Branches that
						// leave this screen reset selectedPosition to -1 so that the same row can
						// be tapped again.
						if (MlsCartsFragment.this.selectedPosition != position) {
							MlsCartsFragment.this.selectedPosition = position;
							
							MraCartInfo info = (MraCartInfo)parent.getAdapter().getItem(position);
							
							onCartSelected(view, info);
						}
					}
				});
				
				if (ApiService.getInstance().supportsCartPaging()) {
					list.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// Loads more rows once scrolling stops within three rows of the end.
							// For example, with 20 rows this fires when the last visible index is
							// 16 or more.
							if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1 - 3) {
								cartsLoadTask = new CartsLoadTask();
								cartsLoadTask.execute();
							}
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						
						}
					});
				}
			}
			
			// The view can be rebuilt while a load is still in flight, so the loading state is
			// shown again.
			if (TaskUtils.isRunning(cartsLoadTask, false)) {
				setLoading(true);
			}
		}

		
		return rootView;
	}
	
	protected void onCartSelected(View view, MraCartInfo cartInfo) {
		// In destination mode the tapped cart's id becomes the event's target, and no screen is
		// opened.
		if (saveToEvent != null) {
			saveToEvent.setResultCode(4);
			saveToEvent.setTargetName(cartInfo.getId());

			NotificationEventBus.post(saveToEvent);
			// reset position number
			selectedPosition = -1;
		}
		else if ("autoEmailsButton".equals(cartInfo.getId())) {
			// The account's auto emails, on their own screen; its criteria (select mode) come back to the map.
			Intent intent = new Intent(getActivity(), AutoEmailsActivity.class);
			intent.putParcelableArrayListExtra("com.aldevex.AUTO_EMAILS", autoEmails);
			getActivity().startActivityForResult(intent, 9);
			selectedPosition = -1;
		}
		else {
			// These ids are never sent by the server: CartsLoadTask appends rows with them, and
			// getView matches the same contact id.
			boolean viewContactCarts = "contactCartIdButton".equalsIgnoreCase(cartInfo.getId());
			
			// In alert mode every tap opens the contacts screen, whichever row was tapped.
			if (isAlert() || viewContactCarts) {
				Intent intent = new Intent(getActivity(), ContactsActivity.class);
				
				startActivity(intent);
				
				String action = "access contacts";
				
				if (viewContactCarts) {
					action = "view contact cart";
					
					HsAnalytics.sendEvent(AnalyticsEventFactory.create("Connect MLS Cart Accessed", "contact_cart", true));
				}
				else {
					HsAnalytics.sendEvent(AnalyticsEventFactory.create("Connect MLS Contact List Accessed"));
				}
				
				HsAnalytics.trackEvent("mls integration", action, "from mls menu");
				
				// reset position number
				selectedPosition = -1;
			}
			else {
				// The cart's display name goes along as the search name. selectedPosition is not
				// reset here, so tapping the same cart again does nothing until another row is
				// chosen.
				cartPropertiesTask = new CartPropertiesTask(view, cartInfo.getValue());
				cartPropertiesTask.execute(cartInfo);
				
				com.aldevex.analytics.HsAnalytics.trackEvent("mls integration", "view cart", "from mls menu");
				HsAnalytics.sendEvent(AnalyticsEventFactory.create("Connect MLS Cart Accessed", "contact_cart", false));
			}
		}
	}

	@Override
	public int getTitleResId() {
		return StringResources2.my_carts;
	}
	
	@Override
	public void onAuthenticationCancelled() {
		// Posts SELECT_DEFAULT on the bus; only an alert instance closes itself.
		NotificationEventBus.post(ContactMenuOption.SELECT_DEFAULT);

		if (isAlert()) {
			dismissOrPop();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		if (getActivity() != null) {
			com.aldevex.analytics.HsAnalytics.trackScreen(getActivity(), "mls carts");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cartsAdapter = new CartsAdapter();
		

		Bundle args = getArguments();

		if (args != null) {
			saveToEvent = args.getParcelable("save_to_event");
		}
		
		// Saved rows are reused when present. Otherwise a load starts unless restoreLoadingState
		// reports that one was already restored.
		if (savedInstanceState != null) {
			List<MraCartInfo> cartObjects = getSavedItems();
			
			if (cartObjects != null) {
				cartsAdapter.addCarts(cartObjects);
			}
			else if (!restoreLoadingState(true)) {
				loadCarts();
			}
		} else {
			loadCarts();
			HsAnalytics.sendEvent(AnalyticsEventFactory.create("Connect MLS Carts List Opened"));
		}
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
	public void onStop() {
		super.onStop();
		
		// The return values are dropped; these calls are made only for the effect of the true flag
		// on each running task.
		TaskUtils.isRunning(cartsLoadTask, true);
		TaskUtils.isRunning(cartPropertiesTask, true);
	}
	
	@Override
	public void onAuthenticated() {
		// A successful login reloads the list through a new CartsLoadTask.
		loadCarts();
	}
	
	protected void loadCarts() {
		cartsLoadTask = new CartsLoadTask();
		cartsLoadTask.execute();
	}
	
	@Override
	public void retryWithLogin() {
		showLogin(this);
	}
	
	protected void showCartProperties(List<String> propertyIds, String cartName) {
		// An empty id list shows a toast instead of a search. With no activity attached, nothing
		// happens in either case.
		if (propertyIds.size() > 0) {
			Timber.d("Loaded " + propertyIds.size() + " properties");

			FilterCriteria criteria = SearchCriteriaFactory.createCartCriteria(cartName, propertyIds);
			
			if (getActivity() != null) {
				ViewModelProvider provider = new ViewModelProvider(getActivity());
				SearchSuggestionsViewModel model = provider.get(SearchSuggestionsViewModel.class);
	
				// The ViewModel is scoped to the activity, so any observer of the criteria holder
				// in the same activity receives the new search.
				model.getCriteriaHolder().setValue(criteria);
			}
		}
		else if (getActivity() != null) {
			Toast.makeText(getActivity(), StringResources2.no_cart_properties, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Holds the rows in arrival order. addCarts appends and never replaces, so each load adds to
	 * what is already shown.
	 */
	class CartsAdapter extends BaseApiAdapter {
		private List<MraCartInfo> carts;

		public CartsAdapter() {
			super(getActivity());
			carts = new ArrayList<>();
		}
		
		public void addCarts(List<MraCartInfo> newCarts) {
			carts.addAll(newCarts);

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return carts == null ? 0 : carts.size();
		}

		@Override
		public Object getItem(int position) {
			return carts.get(position);
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			if (itemView == null) {
				itemView = inflater.inflate(LayoutResources.list_generic_loadable_item, parent, false);
			}

			if (itemView != null) {
				TextView cartName = (TextView) itemView.findViewById(android.R.id.text1);

				if (cartName != null) {
					MraKeyValue cart = carts.get(position);
					boolean viewContactCarts = "contactCartIdButton".equalsIgnoreCase(cart.getId());
					
					// The contact-carts row is drawn centered in the primary color; every other
					// row is vertically centered in the default text color.
					int colorId = viewContactCarts ? ColorResources.primary_color : ColorResources.default_text;
					
					cartName.setText(cart.getValue());
					cartName.setTextColor(ContextCompat.getColor(BaseApplication.requireInstance(), colorId));
					cartName.setGravity(viewContactCarts ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
				}
			}

			return itemView;
		}
	}

	class CartsLoadTask extends AsyncTask<String, Void, Exception> {
		private List<MraCartInfo> cartList;

		@Override
		protected void onPreExecute() {
			setLoading(true);
		}

		@Override
		protected Exception doInBackground(String... params) {
			try {
				HomeAnnotation annotation = null;

				// Passes the destination event's annotation to the server when one exists, and
				// null otherwise.
				if (saveToEvent != null) {
					annotation = saveToEvent.getAnnotation();
				}

				cartList = ApiService.getInstance().getCarts(annotation);
				
				// The auto emails are no carts: one row opens them all.
				for (MraCartInfo cart : new ArrayList<>(cartList)) {
					// Loops over a copy so that removing from cartList does not disturb the
					// iteration. A cart goes into autoEmails only when remove succeeded.
					if (cart.getCartType() == MraCartInfo.CartType.AutoEmail && cartList.remove(cart)) {
						autoEmails.add(cart);
					}
				}
				// Example: the server returns 5 carts, 2 of them auto emails. The list then holds
				// 3 carts, the auto-emails row and the contact row, 5 rows in all.
				if (!isAlert() && !autoEmails.isEmpty()) {
					cartList.add(new MraCartInfo("autoEmailsButton", BaseApplication.requireInstance().getString(StringResources2.auto_emails_title), -1));
				}
				
				// add the contact cart button here
				if (!isAlert()) {
					cartList.add(new MraCartInfo("contactCartIdButton", "View Contact Carts", -1));
				}
			} catch (Exception e) {
				return e;
			}

			return null;
		}

		@Override
		public void onPostExecute(Exception error) {
			// showError receives null on success as well as a real error.
			setLoading(false);
			showError(error);

			if (error == null) {
				cartsAdapter.addCarts(cartList);

				// On success the non-alert list always has at least the contact row, so only alert
				// mode can show the empty state.
				setEmpty(cartList == null || cartList.size() == 0);
			}
			
			// Called even after an error, when cartList may be null if getCarts threw.
			saveItems(cartList);

			checkSession(error);
			
			// Clearing the reference lets createContentView's running check see that no load is
			// pending.
			cartsLoadTask = null;
		}
	}
	
	/**
	 * Fetches the listing ids of one cart and shows a spinner on the tapped row while it runs.
	 */
	class CartPropertiesTask extends AsyncTask<MraCartInfo, Void, Exception> {
		private List<String> cartProperties = new ArrayList<>();
		private String searchText;
		private View anchorView;
		
		public CartPropertiesTask(View view, String cartName) {
			anchorView = view;
			searchText = cartName;
		}
		
		@Override
		public void onPreExecute() {
			setItemLoading(anchorView, true);
		}
		
		@Override
		protected Exception doInBackground(MraCartInfo... params) {
			try {
				cartProperties = ApiService.getInstance().getCartListingIds(params[0]);
			}
			catch (Exception e) {
				return e;
			}
			
			return null;
		}
		
		@Override
		public void onCancelled(Exception error) {
			setItemLoading(anchorView, false);
		}
		
		@Override
		public void onPostExecute(Exception error) {
			setItemLoading(anchorView, false);
			
			showError(error);
			
			// A null id list from the server is skipped. An empty list still reaches
			// showCartProperties, which shows the toast.
			if (error == null && cartProperties != null) {
				showCartProperties(cartProperties, searchText);
			}
			
			checkSession(error);
		}
	}
}
