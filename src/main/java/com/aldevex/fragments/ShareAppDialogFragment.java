/*
 * Shows a sharing prompt with two options. One opens the chat screen in its share-this-app mode.
 * The other shares the app online, through ShareUtil and a ShareRequest. The title, message and
 * agent photo depend on AgentBranding.isAgent() and on values stored in the app preferences.
 * agentId and agentName are read in onCreate, which runs before createContentView builds the
 * buttons that use them. Both buttons end by calling dismissDialog, and onStop hands any pending
 * shareRequest to TaskUtils.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldevex.BaseApplication;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.activities.ChatContainerActivity;
import com.aldevex.branding.AgentBranding;
import com.aldevex.models.Agent2;
import com.aldevex.tasks.ShareRequest;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.ShareUtil;
import com.aldevex.widgets.ProgressButton;
import com.aldevex.widgets.WebImage;

public class ShareAppDialogFragment extends BaseDialogFragment {

    public static final String TAG = ShareAppDialogFragment.class.getSimpleName();
    protected String agentId = null;
    protected String agentName = null;
    protected String agentPhoto = null;
    /**
     * Holds the current online-share request so repeated taps can be ignored while it runs and
     * onStop can reach it.
     */
    protected ShareRequest shareRequest = null;

    /**
     * The source string is stored only in the arguments bundle under "source".
     */
    public static ShareAppDialogFragment newInstance(String shareAppSource) {
        ShareAppDialogFragment fragment = new ShareAppDialogFragment();
        Bundle args = new Bundle();
        args.putString("source", shareAppSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutResources.fragment_chat_share_app_desc, container, false);
        if (view != null) {
            boolean isAgent = AgentBranding.isAgent();

            TextView title = (TextView) view.findViewById(android.R.id.title);
            TextView message = (TextView) view.findViewById(android.R.id.message);
            if (isAgent) {
                title.setText(StringResources2.share_app_desc_title_agent);
                message.setText(StringResources2.share_app_selector_desc_agent);
            } else {
                title.setText(StringResources2.share_app_desc_title_consumer);
                message.setText(StringResources2.share_app_selector_desc_consumer);
            }

            WebImage img = (WebImage) view.findViewById(android.R.id.icon);
            if (img != null) {
                // The photo is shown only for agents with a non-empty stored URL; otherwise the
                // image view is removed from the layout.
                String photoUrl = BaseApplication.getAppPreferences().getString("agentPhoto", "");
                if (!TextUtils.isEmpty(photoUrl) && isAgent) {
                    img.setImageUrl(photoUrl);
                } else {
                    img.setVisibility(View.GONE);
                }
            }

            final Button homespotterBtn = (Button) view.findViewById(IdResources.btn_share_homespotter);
            Typeface typeface = homespotterBtn.getTypeface();
            homespotterBtn.setTypeface(typeface, Typeface.BOLD);

            homespotterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, ChatContainerActivity.class);
                        intent.putExtra("isShareThisApp", true);
                        intent.putExtra("shareAppSource", "menu");
                        // Started from the host activity with request code 101, so the result is
                        // delivered to the activity, not this fragment. The dialog is dismissed
                        // even when no activity is attached.
                        activity.startActivityForResult(intent, 101);
                    }
                    dismissDialog();
                }
            });

            final ProgressButton postOnlineBtn = (ProgressButton) view.findViewById(IdResources.btn_post_online);
            postOnlineBtn.setIcon(null, 1);
            postOnlineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false checks a previous request without further action, and a tap is
                    // ignored while one is still running.
                    if (TaskUtils.isRunning(shareRequest, false)) {
                        return;
                    }
                    shareRequest = new ShareRequest(agentId, new ShareRequest.ShareRequestCallback() {
                        @Override
                        public void onShareReady(Agent2 agent) {
                            Context context = getContext();
                            ShareUtil.shareApp(context, agent, agentId, agentName, agentPhoto);
                            postOnlineBtn.setIsLoading(false);
                            dismissDialog();
                        }
                    });
                    // When tryShareApp returns false, the button shows a loading label until the
                    // request's onShareReady callback shares with the fetched agent, stops loading
                    // and dismisses the dialog. When it returns true, no loading state is shown.
                    if (!ShareUtil.tryShareApp(getContext(), agentId, agentName, null, shareRequest)) {
                        postOnlineBtn.setIsLoading(true);
                        postOnlineBtn.setText(getStringOrNull(StringResources2.loading));
                    }
                }
            });
        }
        return view;
    }

    @Override
    public int getAlertContainerId() {
        return -9999;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getPlainContainerId() {
        return IdResources.user_account_fragment_container;
    }

    /**
     * Removes this fragment by TAG only when isAlert() is true; otherwise it does nothing.
     */
    protected void dismissDialog() {
        if (isAlert()) {
            FragmentNavigator.removeFragmentByTag(getFragmentManager(), TAG);
        }
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = BaseApplication.getAppPreferences();
        // agentId defaults to null while agentName defaults to an empty string; both are passed
        // unchanged to the share calls.
        this.agentId = prefs.getString("agentId", null);
        this.agentName = prefs.getString("agentName", "");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The return value is ignored; here the true flag is passed, unlike the click handler's
        // check with false.
        TaskUtils.isRunning(shareRequest, true);
    }
}
