/*
 * Reads and writes review-prompt bookkeeping in the private "APP_PREFS" shared preferences: launch
 * count, first-launch time, last review and opinion prompt times, a don't-show-again flag, a
 * positive-action timestamp and the user's sentiment. The plain getters return 0 when a key is
 * absent, and every writer uses apply(), so the disk write happens asynchronously. Several keys
 * are also returned wrapped by g.h.a.a.f_2 helpers, which AskForReviewViewModel maps and combines.
 */
package com.aldevex.viewmodel

import android.content.Context

object ReviewPrefs {
    fun getAppLaunchCount(context: Context): Int {
        return context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getInt("appLaunchCount", 0)
    }

    fun launchCountPref(context: Context): g.h.a.a.c<Int> {
        val prefs = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
        return g.h.a.a.f_2.b(prefs, "appLaunchCount", 0)
    }

    fun setLaunchCount(context: Context, launchCount: Int) {
        context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit().putInt("appLaunchCount", launchCount).apply()
    }

    /**
     * Returns the new count: a stored 9 is written back and returned as 10.
     */
    fun incrementLaunchCount(context: Context): Int {
        val launchCount = getAppLaunchCount(context) + 1
        timber.log.Timber.d("User has opened the app $launchCount times.")
        setLaunchCount(context, launchCount)
        return launchCount
    }

    fun getFirstLaunchDate(context: Context): Long {
        return context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getLong("appLaunchFirstInstanceDate", 0)
    }

    /**
     * Writes only while the stored value is 0, so the first recorded time survives later calls.
     */
    fun recordFirstLaunchIfNeeded(context: Context) {
        val firstLaunchDate = getFirstLaunchDate(context)
        if (firstLaunchDate == 0L) {
            context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit().putLong("appLaunchFirstInstanceDate", System.currentTimeMillis()).apply()
        }
    }

    fun dontShowAgainPref(context: Context): g.h.a.a.c<Boolean> {
        val prefs = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
        return g.h.a.a.f_2.a(prefs, "askForReview_DontShowAgain", false)
    }

    /**
     * AskForReviewViewModel needs more than one day since this time; 0 means never recorded, so
     * that check passes.
     */
    fun getLastPromptDate(context: Context): Long {
        return context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getLong("askForReview_LastPromptDate", 0)
    }

    fun recordLastPromptDate(context: Context) {
        context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit().putLong("askForReview_LastPromptDate", System.currentTimeMillis()).apply()
    }

    /**
     * canAskForReview needs more than seven days since this time; an unrecorded 0 always passes.
     */
    fun getOpinionPromptDate(context: Context): Long {
        return context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getLong("promptForOpinion_LastPromptDate", 0)
    }

    fun recordOpinionPromptDate(context: Context) {
        context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
            .edit()
            .putLong(
                "promptForOpinion_LastPromptDate",
                System.currentTimeMillis()
            ).apply()
    }

    @JvmStatic
    fun markPositiveActionTaken(context: Context) {
        context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
            .edit()
            .putLong(
                "askForReview_PositiveActionTaken",
                System.currentTimeMillis()
            ).apply()
    }

    /**
     * This is the timestamp that AskForReviewCombiner compares against the current time, requiring
     * a gap under one second.
     */
    fun positiveActionPref(context: Context): g.h.a.a.c<Long> {
        val prefs = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
        return g.h.a.a.f_2.c(prefs, "askForReview_PositiveActionTaken", 0L)
    }

    fun userLikesAppPref(context: Context): g.h.a.a.c<String> {
        val prefs = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
        // The default is the key of UNKNOWN, which is the value canAskForReview checks for.
        return g.h.a.a.f_2.d(prefs, "askForReview_UserLikesApp", DefaultSentiment.defaultSentiment.key)
    }

    object DefaultSentiment {
        val defaultSentiment = UserLikesAppSentiment.UNKNOWN
    }
}
