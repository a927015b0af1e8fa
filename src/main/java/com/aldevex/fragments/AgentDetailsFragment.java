/*
 * Builds the detail view for one roster agent passed in through the arguments bundle. newInstance
 * stores the agent as a parcelable, onCreate reads it back into the agent field, and
 * createContentView fills whichever optional views the inflated layout contains. Each text field
 * is hidden when its value is empty, and numbered extra rows are looked up by resource name and
 * filled from the agent's extras list. Buttons let the user brand the app with this agent or hand
 * a listings search to the activity's SearchSuggestionsViewModel, and tapping an extra row goes to
 * handleExtraAction for calling, texting, email or a web page.
 */
package com.aldevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.aldevex.ColorResources;
import com.aldevex.DimenRes;
import com.aldevex.DrawableResources;
import com.aldevex.FilterCriteria;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.activities.WebActivity;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.branding.AgentBranding;
import com.aldevex.models.RosterAgent;
import com.aldevex.models.RosterAgentExtra;
import com.aldevex.search.SearchCriteriaFactory;
import com.aldevex.tasks.AgentBrandingPrefs;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.PhoneUtils;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;
import com.aldevex.widgets.InitialsPlaceholderDrawable;
import com.aldevex.widgets.InlineMessageView;
import com.aldevex.widgets.WebImage;

import java.util.HashMap;
import java.util.Map;

public class AgentDetailsFragment extends BaseDialogFragment {
	public static final String TAG = AgentDetailsFragment.class.getSimpleName();

	/**
	 * Set in onCreate from the "agent" argument; every view setup step and click handler reads it,
	 * so createContentView assumes it is non-null.
	 */
	RosterAgent agent;

	/**
	 * Resolves a view id from its resource name at run time, which lets the extras loop address
	 * rows named with a numeric suffix such as agent_key_0 instead of fixed constants.
	 */
	private int getResourceId(String id) {
        return getResources().getIdentifier(id, "id", getContext().getPackageName());
    }

	@Override
	public int getPlainContainerId() {
		return -9999;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public int getLayoutId() {
		return StringResources2.agent_details;
	}

	/**
	 * The agent travels in the arguments bundle so it comes back with the fragment when the system
	 * recreates it; onCreate reads the same "agent" key.
	 */
	public static AgentDetailsFragment newInstance(RosterAgent agent) {
		AgentDetailsFragment f = new AgentDetailsFragment();
		Bundle args = new Bundle();
		args.putParcelable("agent", agent);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		agent = getArguments().getParcelable("agent");
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutResources.fragment_agent_details, container, false);
		// Starts true and becomes false only when the set-as-agent button exists and is hidden, so
		// the listings button can appear only when branding with this agent is not offered.
		boolean hideListings = true;
		WebImage cover = (WebImage) v.findViewById(IdResources.agent_photo);
		// Every lookup is null-checked, so a layout may leave out any of these views. The initials
		// drawable is shown while the photo loads and again if loading fails.
		if (cover != null) {
			InitialsPlaceholderDrawable placeholder = new InitialsPlaceholderDrawable(agent.getInitials(), this.getResources().getDimensionPixelSize(DimenRes.placeholder_large_text_size));
			cover.setLoadingDrawable(placeholder);
			cover.setErrorDrawable(placeholder);
			cover.setImageUrl(agent.getPhotoUrl());
		}

		TextView agentName = (TextView) v.findViewById(IdResources.agent_name);
		if (agentName != null) {
			agentName.setText(agent.getName());
			// setText runs before the emptiness check, so an empty name is removed from layout
			// with GONE rather than left as a blank line; the license, location and office fields
			// below follow the same rule.
			if (TextUtils.isEmpty(agent.getName())) {
				agentName.setVisibility(View.GONE);
			}
		}

		TextView license = (TextView) v.findViewById(IdResources.agent_license_number);
		if (license != null) {
			license.setText(agent.getLicenseNumber());
			if (TextUtils.isEmpty(agent.getLicenseNumber())) {
				license.setVisibility(View.GONE);
			}
		}

		TextView location = (TextView) v.findViewById(IdResources.agent_location);
		if (location != null) {
			location.setText(agent.getLocation());
			if (TextUtils.isEmpty(agent.getLocation())) {
				location.setVisibility(View.GONE);
			}
		}

		TextView officeName = (TextView) v.findViewById(IdResources.agent_office_name);
		if (officeName != null) {
			officeName.setText(agent.getOfficeName());
			if (TextUtils.isEmpty(agent.getOfficeName())) {
				officeName.setVisibility(View.GONE);
			}
		}

		Button btnSetAsAgent = (Button)v.findViewById(IdResources.btn_set_as_agent);
		if (btnSetAsAgent != null) {
			btnSetAsAgent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the agent id and sets the branded agent first, then dismisses only
					// when the fragment is showing as a dialog, because dismiss applies to the
					// dialog form.
					AgentBrandingPrefs.storeAgentId(agent.getAgentId(), true);
					AgentBranding.setBrandedAgent(agent, true);
					if (AgentDetailsFragment.this.getShowsDialog()) {
						AgentDetailsFragment.this.dismiss();
					}
					HsAnalytics.logEvent("agent branding",
							"set branded agent from directory",
							AgentBranding.getAnalyticsLabel(agent),
							"AgentBrandingViaDirectory");
				}
			});

			// Branding is not offered when it is locked, when this agent is already the branded
			// agent, or when the agent disallows it; in each of those cases the listings button
			// becomes eligible.
			if (AgentBranding.isBrandingLocked()
					|| AgentBranding.isBrandedAgent(agent)
					|| !agent.isBrandingAllowed()) {
				btnSetAsAgent.setVisibility(View.GONE);
				hideListings = false;
			}
		}

		Button btnViewListings = (Button)v.findViewById(IdResources.btn_view_listings);
		if (btnViewListings != null) {
			// This branch only ever makes the button visible, so otherwise its visibility from the
			// layout stands; it needs both hideListings false and the agent's my-listings flag.
			if (!hideListings && agent.isMyListingsEnabled()) {
				btnViewListings.setVisibility(View.VISIBLE);
				btnViewListings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//get FilterCriteria for my listings:
						FilterCriteria filter = SearchCriteriaFactory.createAgentListingsCriteria(agent);
						//run search:
						if (getActivity() != null) {
							// The view model is scoped to the activity, so setting the criteria
							// holder passes the search to that activity's observers rather than
							// running it here; nothing happens when the fragment has no activity.
							ViewModelProvider vmp = new ViewModelProvider(getActivity());
							vmp.get(SearchSuggestionsViewModel.class).getCriteriaHolder().setValue(filter);
						}
					}
				});
			}
		}

		InlineMessageView imv = (InlineMessageView) v.findViewById(IdResources.agent_inline_message);
		// use inline message view
		if(imv != null) {
			final View title = v.findViewById(IdResources.agent_inline_message_title);
			imv.setRecipient(agent.getHsAgentId(), agent.getMlsAgentId(), new InlineMessageView.MessageListener() {
				@Override
				public void onLoaded(boolean success) {
					// The title follows whether the message view loaded; before any load result it
					// copies the message view's current visibility.
					title.setVisibility(success ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onMessageSent(boolean wasBadWord) {
				}
			});
			imv.setSendToHint(agent.getFirstName());
			imv.setAnalyticsInfo("chat", "send from agent roster", AgentBranding.getAnalyticsLabel(agent));
			if(title != null)
				title.setVisibility(imv.getVisibility());
		}

		// Index i is the extra's position in the full list, including the skipped Location and
		// Office entries, so rows with those suffixes stay untouched. Example: with extras Phone,
		// Location, Email, rows 0 and 2 are filled and row 1 keeps its layout state.
		for(int i = 0; i < agent.getExtras().size() ; i++) {
			final RosterAgentExtra extra = agent.getExtras().get(i);
			if(extra.getKey().equals("Location") || extra.getKey().equals("Office"))
				// Location and Office are not shown here
				continue;
			View content = v.findViewById(getResourceId("agent_field_container_" + i));
			if(content != null) {
				// Phone rows get a click handler only on devices with telephony; rows for any
				// other action are always clickable.
				if(extra.getAction() != RosterAgentExtra.Action.PHONE || PhoneUtils.hasTelephony())
					content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							handleExtraAction(extra);
						}
					});
			}

			TextView key = (TextView) v.findViewById(getResourceId("agent_key_" + i));
			if(key != null) {
				key.setText(extra.getKey());
				key.setVisibility(View.VISIBLE);
			}
			TextView value = (TextView) v.findViewById(getResourceId("agent_value_" + i));
			if(value != null) {
				value.setText(extra.getValue());
				value.setVisibility(View.VISIBLE);
				// Link values are set again as one underline span covering the whole string and
				// recolored with the link text color.
				if(extra.isLink()) {
					SpannableString underlined = new SpannableString(extra.getValue());
					underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
					value.setText(underlined);
					value.setTextColor(ContextCompat.getColor(value.getContext(), ColorResources.default_link_text_color));
				}
			}

			// Only phone and email rows show an icon, and the switch covers exactly those two
			// actions.
			if(extra.getAction() == RosterAgentExtra.Action.PHONE||
					extra.getAction() == RosterAgentExtra.Action.EMAIL) {
				ImageView icon = (ImageView) v.findViewById(getResourceId("agent_icon_" + i));
				if(icon != null) {
					icon.setVisibility(View.VISIBLE);
					switch (extra.getAction()) {
						case PHONE:
							icon.setImageResource(DrawableResources.ic_agent_phone);
							break;
						case EMAIL:
							icon.setImageResource(DrawableResources.ic_agent_email);
							break;
					}
				}
			}

			// A divider is revealed for each filled row, so skipped rows keep their layout
			// visibility.
			View divider = v.findViewById(getResourceId("agent_divider_" + i));
			if(divider != null)
				divider.setVisibility(View.VISIBLE);
		}
		return v;
	}

    /**
     * Actions not listed in the switch do nothing. For phones, the analytics attributes are built
     * before the chooser opens, and which event is logged depends on the action string the
     * callback reports; any string other than "call" or "text" logs nothing.
     */
    void handleExtraAction(RosterAgentExtra extra) {
		switch (extra.getAction()) {

			case PHONE:
				final Map<String, Object> attributes = new HashMap<>();
				attributes.put("Agent Id", agent.getAgentId());
				attributes.put("Agent Name", agent.getName());

				PhoneUtils.showCallOrTextOptions(getActivity(), extra.getActionTarget(), new PhoneUtils.PhoneActionCallback() {
					@Override
					public void onPhoneAction(String action) {
						if ("call".equals(action)) {
							HsAnalytics.logEventWithAttributes("agent roster", "call agent", AgentBranding.getAnalyticsLabel(agent), "CallAgentViaDirectory", attributes);
						} else if ("text".equals(action)) {
							HsAnalytics.logEventWithAttributes("agent roster", "text agent", AgentBranding.getAnalyticsLabel(agent), "TextAgentViaDirectory", attributes);
						}
					}
				});
				break;

			case EMAIL:
				// The email event is logged right after the compose request, with no callback
				// confirming a send.
				EmailUtils.sendEmail(getActivity(), extra.getActionTarget());
				HsAnalytics.logEvent("agent roster", "email agent", AgentBranding.getAnalyticsLabel(agent), "EmailAgentViaDirectory");
				break;

			case HTTP:
			case HTTPS:
				// HTTP and HTTPS targets both open in WebActivity under the
				// "com.aldevex.URL" extra.
				final Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("com.aldevex.URL", extra.getActionTarget());
				startActivity(intent);
				break;
		}
    }
}
