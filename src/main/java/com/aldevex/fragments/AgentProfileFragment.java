/*
 * Shows a profile screen for the current agent using details read from the app's shared
 * preferences: name, office, photo, logo URL, phone, email, license number and messaging ids.
 * createContentView inflates the layout, places the logo and photo, and calls populateProfile,
 * which fills the text fields and binds the phone, email and inline-message rows. It then sets
 * which remove and edit buttons appear, depending on whether AgentBranding reports a self agent.
 * The button handlers either open an edit screen with shared-element transitions, show a
 * confirmation prompt, or remove the agent and close through dismissOrPop. Every binding step
 * finds its views through rootView and skips any view the layout lacks, so createContentView must
 * set rootView before the bind methods run.
 */
package com.aldevex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldevex.BaseApplication;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.Transitions;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.config.AppConfig;
import com.aldevex.branding.AgentBranding;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.PhoneUtils;
import com.aldevex.widgets.InlineMessageView;
import com.aldevex.widgets.WebImage;

/**
 * The overridden hooks below supply the content view, fragment tag, title resource and container
 * id to BaseDialogFragment.
 */
public class AgentProfileFragment extends BaseDialogFragment {
    /**
     * Simple class name, returned by getFragmentTag.
     */
    public static final String TAG = AgentProfileFragment.class.getSimpleName();

    /**
     * Set once by createContentView and read by populateProfile, every bind method and
     * editProfile. It stays null until the layout is inflated.
     */
    private View rootView;

    public static AgentProfileFragment newInstance() {
        // The arguments Bundle is left empty because all displayed data comes from shared
        // preferences.
        AgentProfileFragment frag = new AgentProfileFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false, so the view is returned to the caller rather than added to
        // parent. If inflation yields null, the early return skips every binding below.
        rootView = inflater.inflate(LayoutResources.fragment_agent_profile, parent, false);
        if (rootView == null) {
            return rootView;
        }

        //Set the MLS Logo, if available
        SharedPreferences sp = BaseApplication.getAppPreferences();
        WebImage mlsLogo = (WebImage)rootView.findViewById(IdResources.agent_mls_logo);
        // Stays false when the logo view is missing, and that also causes the photo to be centered
        // below.
        boolean bShowMlsLogo = false;
        if (mlsLogo != null) {
            String mlsLogoUrl = sp.getString("agentMlsLogo", "");
            // The logo shows only when a URL is stored and the agent is the self agent. For
            // example, a stored URL with a branded agent still leaves the logo GONE.
            bShowMlsLogo = !TextUtils.isEmpty(mlsLogoUrl) && AgentBranding.isSelfAgent();
            if (bShowMlsLogo) {
                mlsLogo.setImageUrl(mlsLogoUrl);
            }
            mlsLogo.setVisibility(bShowMlsLogo ? View.VISIBLE : View.GONE);
        }

        WebImage img = (WebImage)rootView.findViewById(IdResources.agent_photo);
        if (img != null) {
            img.setImageUrl(sp.getString("agentPhoto", ""));
            // The instanceof check guards the cast, since only RelativeLayout params accept the
            // positioning rules.
            if (!bShowMlsLogo && img.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                // Without the MLS logo, center the photo instead of placing it beside the logo
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // An anchor id of 0 clears the LEFT_OF rule, and the zeroed margin removes the gap
                // that was kept for the logo.
                lp.addRule(RelativeLayout.LEFT_OF, 0);
                lp.rightMargin = 0;
                // The params are set back on the view so the changed rules take effect.
                img.setLayoutParams(lp);
            }
        }

        populateProfile();

        View btnRemovePreferredAgent = rootView.findViewById(IdResources.btn_remove_preferred_agent);
        // Stays false when the remove-preferred button is missing, which keeps the edit button
        // unwired below.
        boolean bShowingMyAgent = false;
        if (btnRemovePreferredAgent != null) {
            bShowingMyAgent = AgentBranding.isSelfAgent();
            // Remove-preferred appears only for a branded agent, never for the self agent.
            btnRemovePreferredAgent.setVisibility(bShowingMyAgent ? View.GONE : View.VISIBLE);
            btnRemovePreferredAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePreferredAgent();
                }
            });
        }

        View btnRemoveBrandedAgent = rootView.findViewById(IdResources.btn_remove_branded_agent);
        if (btnRemoveBrandedAgent != null) {
            // The button is made visible first so the config check below has the final say.
            btnRemoveBrandedAgent.setVisibility(View.VISIBLE);
            btnRemoveBrandedAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBrandedAgent();
                }
            });

            //Hide remove btn if config dictates
            if (!AppConfig.getInstance().isEnabled("mraRemoveAgentBranding")) {
                btnRemoveBrandedAgent.setVisibility(View.GONE);
            }
        }

        View btnEditProfile = rootView.findViewById(IdResources.btn_edit_profile);
        if (btnEditProfile != null) {
            // Both flags must hold, so the edit button is wired only for a self agent and only
            // when the remove-preferred view exists. Otherwise its visibility is left as the
            // layout set it.
            boolean bShowRemoveBtn = bShowingMyAgent && AgentBranding.isSelfAgent();
            if (bShowRemoveBtn) {
                btnEditProfile.setVisibility(View.VISIBLE);
                btnEditProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editProfile(v);
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        // Returns the title string for self or branded mode, not a layout.
        boolean bShowingMyAgent = AgentBranding.isSelfAgent();
        return bShowingMyAgent ? StringResources2.agent_profile_self_title : StringResources2.agent_profile_branded_title;
    }

    @Override
    public int getPlainContainerId() {
        return -9999;
    }

    /**
     * v is the tapped edit button and becomes the shared element tagged "actionButton".
     */
    void editProfile(View v) {
        EditProfileFragment editProfileFragment = EditProfileFragment.newInstance();

        Pair<View, String> editProfileBtnPair = null;
        Pair<View, String> agentImagePair = null;

        //On Lollipop, use a shared element transition animation
        if (getActivity()!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The same inflated transition is used for both the shared-element enter and the
            // return.
            Transition sharedTransition = TransitionInflater.from(getActivity()).inflateTransition(Transitions.bounds_change_transition);
            editProfileFragment.setSharedElementEnterTransition(sharedTransition);

            Fade fadeIn = new Fade();
            editProfileFragment.setEnterTransition(fadeIn);

            Fade fadeOut = new Fade();
            // The fade is set on this fragment so its content fades while the shared elements
            // move.
            setExitTransition(fadeOut);

            editProfileFragment.setSharedElementReturnTransition(sharedTransition);

            //The views to be "recycled" by the shared element transition
            View agentImage = rootView.findViewById(IdResources.agent_photo);

            // These transition names must match the names on the target fragment's views for the
            // elements to pair up.
            editProfileBtnPair = Pair.create(v, "actionButton");
            agentImagePair = Pair.create(agentImage, "agentImage");
        }

        FragmentNavigator.showFragment(getFragmentManager(), editProfileFragment, editProfileBtnPair, agentImagePair);

        // Logged after the navigation request, whichever transition branch ran.
        HsAnalytics.logEvent("agent branding", "edit my profile", null, null, AgentBranding.getAnalyticsParams());
    }

    void removePreferredAgent() {
        // With no host activity there is no prompt and no analytics event.
        if (getActivity() == null) {
            return;
        }
        HsAnalytics.logEvent("agent branding", "tap remove branded agent", null, null, AgentBranding.getAnalyticsParams());
        FragmentManager fm = getFragmentManager();
        // Accepting closes this screen through dismissOrPop. Declining does nothing, so the
        // profile stays open.
        AgentBrandPromptFragment promptFragment = AgentBrandPromptFragment.newInstance(null, new AgentBrandPromptFragment.BrandPromptListener() {
            @Override
            public void onAccept() {
                dismissOrPop();
            }

            @Override
            public void onDecline() {

            }
        });
        // Alert mode is set before show so the prompt opens in that mode.
        promptFragment.setAlert(true);
        promptFragment.show(fm, AgentBrandPromptFragment.class.getSimpleName());
    }

    void removeBrandedAgent() {
        HsAnalytics.logEvent("agent branding", "tap remove branded agent", null, null, AgentBranding.getAnalyticsParams());
        // The config flag chooses between a confirmation dialog and immediate removal.
        if (AppConfig.getInstance().isEnabled("mraAgentRemovalConfirmationDialog")) {
            SharedPreferences sharedPreferences = BaseApplication.getAppPreferences();
            // An empty stored name gives the message "Do you want to remove  as your preferred
            // agent?", with a double space.
            final String AGENT_NAME = sharedPreferences.getString("agentName", "");
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Remove Agent?")
                    .setMessage("Do you want to remove " + AGENT_NAME + " as your preferred agent?")
                    .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The agent is removed before the screen closes, so whatever is shown
                            // next no longer has the agent.
                            AgentBranding.removeAgent(true);
                            dismissOrPop();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel only logs the decline; the agent is kept and the dialog
                            // closes as AlertDialog buttons do by default.
                            HsAnalytics.logEvent("agent branding", "decline remove branded agent",
                                null, null, AgentBranding.getAnalyticsParams());
                        }
                    })
                    .create();
            builder.show();
        }
        else {
            AgentBranding.removeAgent(true);
            dismissOrPop();

        }
    }

    public void populateProfile() {
        // Guards calls made before createContentView has inflated the layout.
        if (rootView == null) {
            return;
        }

        SharedPreferences sp = BaseApplication.getAppPreferences();

        TextView nameTv = (TextView)rootView.findViewById(IdResources.agent_name);
        if (nameTv != null) {
            nameTv.setText(sp.getString("agentName", ""));
        }

        TextView brokerTv = (TextView)rootView.findViewById(IdResources.agent_broker_name);
        if (brokerTv != null) {
            String office = sp.getString("agentOfficeName", "");
            brokerTv.setText(office);
            // The office line is hidden when no office name is stored.
            brokerTv.setVisibility(TextUtils.isEmpty(office) ? View.GONE : View.VISIBLE);
        }

        // The photo is set again here, so calling populateProfile after the preferences change
        // also refreshes the photo.
        String imgUrl = sp.getString("agentPhoto", "");
        WebImage img = (WebImage)rootView.findViewById(IdResources.agent_photo);
        if (img != null) {
            img.setImageUrl(imgUrl);
        }

        // Each bind method reads its own preference values and returns early if its views are
        // absent.
        bindPhone();
        bindEmail();
        bindInlineMessage();

        final TextView licenseNumberTv = (TextView)rootView.findViewById(IdResources.agent_license_number);
        if (licenseNumberTv != null) {
            String VALUE = sp.getString("agentLicenseNumber", "");
            // The license line is shown only when a number is stored; an empty value hides it.
            if (!TextUtils.isEmpty(VALUE)) {
                licenseNumberTv.setVisibility(View.VISIBLE);
                licenseNumberTv.setText(VALUE);
            } else {
                licenseNumberTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the email info shown on the fragment_agent_profile
     */
    void bindEmail() {
        // If the value view is missing, the container and divider are left untouched.
        final TextView tvEmail = (TextView)rootView.findViewById(IdResources.email_value);
        if (tvEmail == null) {
            return;
        }

        SharedPreferences sp = BaseApplication.getAppPreferences();

        final String EMAIL = sp.getString("agentEmail", "");
        final boolean HAS_EMAIL = !TextUtils.isEmpty(EMAIL);
        tvEmail.setVisibility(HAS_EMAIL ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden, so an empty email leaves a blank, GONE
        // field.
        tvEmail.setText(EMAIL);

        final View emailContainer = rootView.findViewById(IdResources.agent_email_container);
        // A missing container also leaves the divider as the layout set it.
        if (emailContainer == null) {
            return;
        }

        final View emailContainerDivider = rootView.findViewById(IdResources.email_container_divider);
        if (emailContainerDivider != null) {
            emailContainerDivider.setVisibility(HAS_EMAIL ? View.VISIBLE : View.GONE);
        }
        emailContainer.setVisibility(HAS_EMAIL ? View.VISIBLE : View.GONE);
        // The listener captures EMAIL as read at bind time, so a later preference change has no
        // effect until bindEmail runs again.
        emailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailUtils.sendEmail(getActivity(), EMAIL);
                HsAnalytics.logNamedEvent("agent branding", "email branded agent",
                        AgentBranding.getAnalyticsParams(), "EmailBrandedAgent");
            }
        });

    }

    void bindInlineMessage() {
        SharedPreferences sp = BaseApplication.getAppPreferences();

        // Both ids default to an empty string and are passed to setRecipient as read.
        String agentId = sp.getString("agentId", "");
        String mlsAgentId = sp.getString("mlsAgentId", "");
        InlineMessageView inlineMessageView = (InlineMessageView)rootView.findViewById(IdResources.agent_inline_message);
        if (inlineMessageView == null || agentId == null || mlsAgentId == null) {
            return;
        }
        // The container's visibility is not set here; it follows the onInlineMessagingEnabled
        // callback.
        final View messageContainer = rootView.findViewById(IdResources.agent_message_container);
        inlineMessageView.setRecipient(agentId, mlsAgentId, new InlineMessageView.MessageListener() {
            @Override
            public void onMessageSent(boolean hasSubmitted) {

            }

            @Override
            public void onInlineMessagingEnabled(boolean enabledInlineMessaging) {
                messageContainer.setVisibility(enabledInlineMessaging ? View.VISIBLE : View.GONE);
            }
        });
        // The agent's name is used as the send-to hint.
        inlineMessageView.setSendToHint(sp.getString("agentName", ""));
        inlineMessageView.setAnalyticsEvent(
                "chat", "send from agent profile", AgentBranding.buildAnalyticsParams(null));
    }

    @Override
    public void onDestroyView() {
        // Drop the fragment hosted in the settings container along with this view
        FragmentManager fragmentManager = getParentFragmentManager();
        // Looks up the fragment in the settings container of the parent manager and removes it
        // together with this view.
        Fragment agentProfileFragment = fragmentManager.findFragmentById(IdResources.settings_fragment);
        if (agentProfileFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(agentProfileFragment);
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    /**
     * Binded phone_number info shown on the fragment_agent_profile
     */
    void bindPhone() {
        // Same pattern as bindEmail: a missing value view skips the container, listener and
        // divider.
        final TextView phoneValueTextView = (TextView)rootView.findViewById(IdResources.phone_number_value);
        if (phoneValueTextView == null) {
            return;
        }

        SharedPreferences sp = BaseApplication.getAppPreferences();

        final String PHONE_NUMBER = sp.getString("agentPhoneNumber", "");
        final boolean HAS_PHONE_NUMBER = !TextUtils.isEmpty(PHONE_NUMBER);
        phoneValueTextView.setVisibility(HAS_PHONE_NUMBER ? View.VISIBLE : View.GONE);
        // The text is set even when empty; the view is then GONE.
        phoneValueTextView.setText(PHONE_NUMBER);

        final View phoneContainer = rootView.findViewById(IdResources.agent_phone_number_container);
        if (phoneContainer == null) {
            return;
        }

        phoneContainer.setVisibility(HAS_PHONE_NUMBER ? View.VISIBLE : View.GONE);

        // Without telephony no listener is attached, so the number is shown but tapping it does
        // nothing.
        if (PhoneUtils.hasTelephony()) {
            //If the device-can handle phone calls, attach the click listeners
            phoneContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneUtils.PhoneActionCallback phoneActionCallback = new PhoneUtils.PhoneActionCallback() {
                        @Override
                        public void onPhoneAction(String action) {
                            // Only the "call" and "text" actions log an event; any other action
                            // string logs nothing.
                            if ("call".equals(action)) {
                                HsAnalytics.logNamedEvent("agent branding",
                                        "call branded agent",
                                        AgentBranding.getAnalyticsParams(), "CallBrandedAgent");
                            } else if ("text".equals(action)) {
                                HsAnalytics.logNamedEvent("agent branding",
                                        "text branded agent",
                                        AgentBranding.getAnalyticsParams(), "TextBrandedAgent");
                            }
                        }
                    };
                    // PHONE_NUMBER is the value captured when bindPhone ran.
                    PhoneUtils.showCallOrTextOptions(getActivity(), PHONE_NUMBER, phoneActionCallback);
                }
            });
        }

        // The divider follows HAS_PHONE_NUMBER whether or not the device has telephony.
        final View phoneContainerDivider = rootView.findViewById(IdResources.phone_container_divider);
        if (phoneContainerDivider != null) {
            phoneContainerDivider.setVisibility(HAS_PHONE_NUMBER ? View.VISIBLE : View.GONE);
        }
    }
}
