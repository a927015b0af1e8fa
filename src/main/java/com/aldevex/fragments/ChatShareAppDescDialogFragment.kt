/*
 * Dialog offering two ways to share the app, with its title, message and photo chosen by whether
 * the build is agent-branded. Agent id and name are read from preferences in onCreate and later
 * feed both share paths. One button hands off to ChatContainerActivity and dismisses the dialog.
 * The other starts a ShareRequest and, when ShareUtil.tryShareApp returns false, shows loading
 * until the request's callback shares and dismisses. activeTask holds the single in-flight
 * request, which is checked before each new click and again in onStop.
 */
package com.aldevex.fragments

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.aldevex.BaseApplication
import com.aldevex.IdResources
import com.aldevex.LayoutResources
import com.aldevex.StringResources2
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.branding.AgentBranding
import com.aldevex.models.Agent2
import com.aldevex.tasks.ShareRequest
import com.aldevex.tasks.TaskUtils
import com.aldevex.util.ShareUtil
import com.aldevex.widgets.ProgressButton
import com.aldevex.widgets.WebImage

class ChatShareAppDescDialogFragment : androidx.fragment.app.DialogFragment() {

    val navArgs: ChatShareAppDescDialogFragmentArgs by navArgs()

    /**
     * Replaced on every click of the online button that is not ignored; null until the first such
     * click.
     */
    private var activeTask: ShareRequest? = null
    private var agentId: String? = null
    private var agentName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = BaseApplication.preferences
        // agentId defaults to null while agentName defaults to an empty string, and both are
        // passed on unchanged to ShareUtil.
        agentId = prefs.getString("agentId", null)
        agentName = prefs.getString("agentName", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutResources.fragment_chat_share_app_desc, container, false)

        if (view != null) {
            val isAgentBrand = AgentBranding.isAgentBranded()

            val titleTextView = view.findViewById<TextView>(android.R.id.title)
            val messageTextView = view.findViewById<TextView>(android.R.id.message)
            if (isAgentBrand) {
                titleTextView.setText(StringResources2.share_app_desc_title_agent)
                messageTextView.setText(StringResources2.share_app_selector_desc_agent)
            } else {
                titleTextView.setText(StringResources2.share_app_desc_title_consumer)
                messageTextView.setText(StringResources2.share_app_selector_desc_consumer)
            }

            // show the agent's photo
            val photoImageView = view.findViewById<WebImage>(android.R.id.icon)
            if (photoImageView != null) {
                val agentPhoto = BaseApplication.preferences.getString("agentPhoto", "")
                // The photo appears only for agent-branded builds with a stored URL; otherwise the
                // view is GONE, so it takes no space.
                if (!TextUtils.isEmpty(agentPhoto) && isAgentBrand) {
                    photoImageView.setImageUrl(agentPhoto)
                } else {
                    photoImageView.setVisibility(View.GONE)
                }
            }

            val homeSpotterButton = view.findViewById<Button>(IdResources.btn_share_homespotter)
            homeSpotterButton.setTypeface(homeSpotterButton.getTypeface(), Typeface.BOLD)
            homeSpotterButton.setOnClickListener {
                if (activity != null) {
                    val intent = Intent(activity, ChatContainerActivity::class.java)
                    intent.putExtra("isShareThisApp", true)
                    intent.putExtra("shareAppSource", navArgs.shareAppSource)
                    // Started from the activity rather than the fragment, so the result for
                    // request code 101 goes to the activity's onActivityResult. The dialog is
                    // dismissed even when there is no activity.
                    activity?.startActivityForResult(intent, 101)
                }

                dismiss()
            }

            val onlineButton = view.findViewById<ProgressButton>(IdResources.btn_post_online)
            onlineButton.setupProgress(null, 1)
            onlineButton.setOnClickListener {

                // if there's an active task in progress, don't do anything
                if (TaskUtils.isRunning(activeTask, false)) {
                    return@setOnClickListener
                }

                // for online, the share information is fetched first
                activeTask = ShareRequest(agentId, object : ShareRequest.ShareRequestCallback {
                    // If the fragment has lost its context by the time the request completes,
                    // nothing happens: the button stays loading and the dialog stays open.
                    override fun onShareReady(agent: Agent2?) {
                        if (context != null) {
                            ShareUtil.shareApp(context!!, agent, agentId, agentName, navArgs.shareAppSource)
                            onlineButton.setIsLoading(false)
                            dismiss()
                        }
                    }
                })

                if (context != null) {
                    val task = activeTask
                    // Loading is shown only when tryShareApp returns false; onShareReady clears it
                    // later.
                    if (task != null && !ShareUtil.tryShareApp(context!!, agentId, agentName, shareAppTask = task)) {
                        onlineButton.setIsLoading(true)
                        onlineButton.setText(getString(StringResources2.loading))
                    }
                }
            }
        }

        return view
    }

    override fun onStop() {
        super.onStop()
        // Same check as the click guard, but with true instead of false; its result is ignored
        // here.
        TaskUtils.isRunning(activeTask, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Tag for this fragment.
         */
        val TAG: String
            get() = ChatShareAppDescDialogFragment::class.java!!.getSimpleName()
    }
}
