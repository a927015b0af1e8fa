/*
 * Shares the app through an Android share chooser, optionally enriched with agent-specific text.
 * tryShareApp either shares at once or, when mraCustomerShortCode is enabled, starts a
 * ShareRequest whose callback later calls shareApp with the loaded Agent2. shareApp builds the
 * subject and message from config values and string resources, records two analytics events, then
 * hands off to sendShareIntent. Below Android 10, sendShareIntent builds one labeled intent per
 * exported ACTION_SEND target, giving email-capable packages HTML text and a subject; otherwise it
 * falls back to a single plain-text chooser. getAppType separately classifies a package name into
 * a ShareAppType.
 */
package com.aldevex.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.os.Build
import android.os.Parcelable
import android.provider.Telephony
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEventFactory
import com.aldevex.analytics.HsAnalytics
import com.aldevex.branding.AgentBranding
import com.aldevex.config.AppConfig
import com.aldevex.models.Agent2
import com.aldevex.tasks.ShareRequest
import timber.log.Timber

open class ShareUtil {

    /**
     * Categories returned by getAppType.
     */
    enum class ShareAppType {
        EMAIL,
        FACEBOOK,
        TEXT_MESSAGE,
        TWITTER,
        OTHER
    }

    companion object {
        /**
         * Packages that receive agent.socialText in chooseShareText, unless they also appear in
         * the email-capable list, which takes precedence.
         */
        private val socialPackageNames = arrayOf(
                "com.facebook.katana",
                "com.twitter.android",
                "com.dotsandlines.carbon",
                "it.mvilla.android.fenix",
                "com.levelup.touiteur",
                "com.klinker.android.twitter_l",
                "com.mill_e.twitterwrapper",
                "org.mariotaku.twidere",
                "com.handmark.tweetcaster",
                "com.twidroid",
                "com.jv.materialfalcon",
                "com.aaplab.robird"
        )

        /**
         * Exact, case-sensitive match on the package name. For example, "com.whatsapp" gives
         * TEXT_MESSAGE and any unlisted package gives OTHER, including some entries of
         * socialPackageNames such as "com.jv.materialfalcon".
         */
        @JvmStatic
        fun getAppType(packageName: String): ShareAppType = when (packageName) {
            "com.klinker.android.twitter_l", "com.mill_e.twitterwrapper",
            "org.mariotaku.twidere", "com.handmark.tweetcaster",
            "com.twidroid", "com.twitter.android",
            "com.aaplab.robird", "com.levelup.touiteur", "it.mvilla.android.fenix" ->
                ShareAppType.TWITTER

            "com.samsung.android.email.provider", "com.my.mail",
            "com.yahoo.mobile.client.android.mail", "com.trtf.blue", "me.bluemail.mail",
            "ch.protonmail.android", "com.easilydo.mail", "com.microsoft.office.outlook",
            "com.google.android.gm", "com.fsck.k9", "com.android.email" ->
                ShareAppType.EMAIL

            "com.tencent.mm", "com.google.android.apps.messaging", "com.textra",
            "com.google.android.talk", "com.facebook.orca", "xyz.klinker.messenger",
            "org.telegram.messenger", "com.whatsapp", "com.android.mms" ->
                ShareAppType.TEXT_MESSAGE

            "com.facebook.katana" ->
                ShareAppType.FACEBOOK

            else ->
                ShareAppType.OTHER
        }

        /**
         * Order of precedence: non-empty htmlText for an email-capable package, reduced to plain
         * text via HtmlCompat; then non-empty socialText for a listed social package; otherwise
         * displayText.
         */
        private fun chooseShareText(packageName: String, agent: Agent2, socialPackageNameHtmlList: List<String>,
                                    socialPackageNameOgTagList: List<String>): CharSequence {
            return if (!TextUtils.isEmpty(agent.htmlText) && socialPackageNameHtmlList.contains(packageName)) {
                HtmlCompat.fromHtml(agent.htmlText, 0).toString()
            } else if (!TextUtils.isEmpty(agent.socialText) && socialPackageNameOgTagList.contains(packageName)) {
                agent.socialText
            } else {
                agent.displayText
            }
        }

        /**
         * Collects every package that answers ACTION_SEND with the message/rfc822 (email) MIME
         * type, then drops the default SMS app. The result is the list that gets HTML and subject
         * treatment in sendShareIntent.
         */
        private fun getSharingPackages(context: Context): ArrayList<String> {
            val packageList = arrayListOf<String>()
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            context.packageManager?.let { packageManager ->
                packageManager.queryIntentActivities(intent, 0)?.let { resolveInfoList ->
                    if (resolveInfoList.isNotEmpty()) {
                        for (resolveInfo in resolveInfoList) {
                            packageList.add(resolveInfo.activityInfo.packageName)
                        }
                    }
                }
            }
            // Removes the default SMS app, if any, so it is not handled as an email-style target
            // even when it also accepts rfc822.
            Telephony.Sms.getDefaultSmsPackage(context)?.let(packageList::remove)
            return packageList
        }

        private fun sendShareIntent(context: Context, agent: Agent2?, shareSubject: String?, shareMessage: CharSequence?) {
            // Kept as a local var so each target can be given text chosen for its own package.
            var shareMessage = shareMessage
            // True only when the agent has non-blank displayText. It decides whether agent text
            // replaces the passed-in message, both per target and in the fallback.
            val hasHtml = agent?.displayText?.isNotBlank() == true
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            val sharingIntentList = ArrayList<LabeledIntent>()

            context.packageManager?.let { packageManager ->
                // Per-app share intents are only built below Android 10 (API 29).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    packageManager.queryIntentActivities(intent, 0)?.let { queryIntentActivities ->
                        if (queryIntentActivities.isNotEmpty()) {
                            val socialPackageNameHtmlList = getSharingPackages(context)
                            val socialPackageNameOgTagList =
                                    socialPackageNames.toList()
                            for (info in queryIntentActivities) {
                                val activityInfo = info.activityInfo
                                val exported = activityInfo.exported
                                val packageName = activityInfo.packageName
                                val name = activityInfo.name
                                // Only exported activities with a package and class name are
                                // listed, because explicit intents to non-exported activities of
                                // other apps cannot be started.
                                if (exported && !TextUtils.isEmpty(packageName) &&
                                        !TextUtils.isEmpty(name)) {
                                    val hasHtmlSupport = containsPackage(
                                            socialPackageNameHtmlList,
                                            packageName)
                                    val shareIntent = Intent(Intent.ACTION_SEND)
                                    // Email-capable packages are sent the text/html type and also
                                    // get EXTRA_HTML_TEXT below.
                                    shareIntent.type =
                                            if (hasHtmlSupport) "text/html" else "text/plain"
                                    shareIntent.setPackage(packageName)
                                    shareIntent.component = ComponentName(packageName, name)
                                    // The subject goes only to email-capable packages, and never
                                    // to com.android.mms in any letter case.
                                    if (isSubjectSupported(socialPackageNameHtmlList, packageName)) {
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                                    }
                                    if (agent != null && hasHtml) {
                                        shareMessage = chooseShareText(packageName,
                                                agent,
                                                socialPackageNameHtmlList,
                                                socialPackageNameOgTagList)
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                                    if (hasHtmlSupport) {
                                        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT,
                                                shareMessage)
                                    }
                                    // The label and icon are the target's own, so the chooser
                                    // shows the app as itself.
                                    sharingIntentList.add(LabeledIntent(shareIntent,
                                            packageName,
                                            info.loadLabel(packageManager),
                                            info.icon))
                                }
                            }
                            if (sharingIntentList.size > 0) {
                                // The last intent is the chooser's target, the rest are offered as initial intents.
                                val chooserIntent = Intent.createChooser(
                                        sharingIntentList.removeAt(
                                                sharingIntentList.size - 1
                                        ),
                                        context.getString(R.string.share_via))
                                // For example, with three labeled intents, the third becomes the
                                // chooser's base intent and the first two are passed as the
                                // initial intents array.
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                        sharingIntentList.toTypedArray<Parcelable>())
                                // Needed because the context may not be an Activity, and starting
                                // an activity from a non-activity context requires a new task.
                                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(chooserIntent)
                                // Returning here skips the generic fallback chooser below.
                                return
                            }
                        }
                    }
                }
            }
            // Reached on Android 10 and above, without a package manager, or when no exported
            // target was found.
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
            intent.putExtra(Intent.EXTRA_TEXT, if (hasHtml) agent?.displayText else shareMessage)
            val chooser = Intent.createChooser(intent, context.getString(R.string.share_via))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        }

        /**
         * Membership test in the email-capable package list.
         */
        private fun containsPackage(socialPackageNameHtmlList: List<String>,
                                    packageName: String): Boolean {
            return socialPackageNameHtmlList.contains(packageName)
        }

        private fun isSubjectSupported(socialPackageNameHtmlList: List<String>,
                                       packageName: String): Boolean {
            return !"com.android.mms".equals(packageName, ignoreCase = true) &&
                    socialPackageNameHtmlList.contains(packageName)
        }

        /**
         * Returns true when sharing started synchronously, and false when it was deferred to the
         * ShareRequest. agentId and agentName default to stored preferences. The default task's
         * callback passes agentTitle in shareApp's fifth position, which is its source parameter.
         */
        @JvmStatic
        fun tryShareApp(context: Context,
                        agentId: String? = BaseApplication.appPreferences.getString("agentId", null),
                        agentName: String? = BaseApplication.appPreferences.getString("agentName", ""),
                        agentTitle: String? = null,
                        shareAppTask: ShareRequest = ShareRequest(
                                agentId,
                                object : ShareRequest.ShareRequestCallback {
                                    override fun onShareReady(agent: Agent2?) {
                                        ShareUtil.shareApp(context,
                                                agent,
                                                agentId,
                                                agentName,
                                                agentTitle)
                                    }
                                }
                        )
        ): Boolean {
            val config = AppConfig.getInstance()
            var shared = true
            if (config.isEnabled("mraCustomerShortCode")) {
                // The share happens later, in the task's onShareReady callback.
                shareAppTask.execute()
                shared = false
            } else {
                // Shares immediately with no agent, so the message is built from config and
                // resources.
                shareApp(context, null, agentId, agentName, null)
            }
            return shared
        }

        /**
         * Requires either an agent with displayText, or both mraShareAppUrl and AgencyName in
         * config. Otherwise it logs and returns before any analytics or intent.
         */
        @JvmStatic
        fun shareApp(context: Context,
                     agent: Agent2?,
                     agentId: String?,
                     agentName: String?,
                     source: String? = null) {
            val config = AppConfig.getInstance()
            // Implies agent is non-null, which the agent!! below depends on.
            val hasAgent = agent != null && !TextUtils.isEmpty(agent.displayText)
            val shareAppUrl = config.getString("mraShareAppUrl")
            val agencyName = config.getString("AgencyName")
            if (!hasAgent && (TextUtils.isEmpty(shareAppUrl) || TextUtils.isEmpty(agencyName))) {
                Timber.d("There was an error sharing the app. Please check that brand.xml" +
                        " file for <mraShareAppUrl> and <AgencyName> are present and filled in.")
                return
            }
            val preferences = BaseApplication.appPreferences
            val resources = context.resources
            // An agent's title is used as the subject. Without one, a formatted default is filled
            // in below.
            var shareSubject = if (hasAgent) agent!!.title else null
            val eventProperties: MutableMap<String, String> = LinkedHashMap()
            var shareMessage: CharSequence? = null
            // Agent mode formats its defaults with the agent's name and records agent analytics
            // properties. The consumer branch uses only the agency name.
            if (AgentBranding.isAgentMode) {
                if (TextUtils.isEmpty(shareSubject)) {
                    val shareTitleFormat = resources.getString(
                            R.string.default_agent_share_title)
                    shareSubject = java.lang.String.format(shareTitleFormat, agencyName, agentName)
                }
                if (!hasAgent) {
                    // The link is the share-app URL with the stored agentHostName appended
                    // directly; a missing preference appends nothing.
                    val shareAgentUrl = shareAppUrl + preferences.getString("agentHostName",
                            "")
                    var shareAgentMessage = config.getString("mraShareAppAgentMessage")
                    if (TextUtils.isEmpty(shareAgentMessage)) {
                        val shareMessageFormat = resources.getString(
                                R.string.default_agent_share_message)
                        shareAgentMessage = java.lang.String.format(shareMessageFormat, agencyName)
                    }
                    // TextUtils.concat inserts no separator, so any spacing between message and
                    // URL must come from the message text itself.
                    shareMessage = TextUtils.concat(shareAgentMessage, shareAgentUrl)
                }
                agentId?.let { eventProperties["Agent ID"] = it }
                agentName?.let { eventProperties["Agent Name"] = it }
            } else {
                if (TextUtils.isEmpty(shareSubject)) {
                    val shareTitleFormat = resources.getString(R.string.default_share_title)
                    shareSubject = java.lang.String.format(shareTitleFormat, agencyName)
                }
                if (!hasAgent) {
                    // A configured message is used as-is, while the resource default is formatted
                    // with agencyName before the URL is appended.
                    var shareMessageFormat = config.getString("mraShareAppMessage")
                    if (TextUtils.isEmpty(shareMessageFormat)) {
                        shareMessageFormat = resources.getString(R.string.default_share_message)
                        shareMessageFormat = java.lang.String.format(shareMessageFormat, agencyName)
                    }
                    shareMessage = TextUtils.concat(shareMessageFormat, shareAppUrl)
                }
            }
            var sharingMode = "consumer sharing"
            // Decided by isAgentSharing, independently of the isAgentMode branch above.
            if (AgentBranding.isAgentSharing) {
                sharingMode = "agent sharing"
            }
            source?.let { eventProperties["source"] = it }
            HsAnalytics.trackEvent(AnalyticEvent.MENU___SEND_SHARE_THIS_APP, sharingMode, null,
                    eventProperties)
            // Unlike eventProperties, this map always has a "source" key (possibly null) and a
            // fixed "shared_via" of "other".
            val appShareProperties = mapOf(
                    "source" to source,
                    "shared_via" to "other"
            )
            HsAnalytics.sendEvent(AnalyticsEventFactory.createEvent("Connect App Shared", appShareProperties))
            // When an agent is present, shareMessage stays null and sendShareIntent takes its text
            // from the agent instead.
            sendShareIntent(context, agent, shareSubject, shareMessage)
        }
    }
}
