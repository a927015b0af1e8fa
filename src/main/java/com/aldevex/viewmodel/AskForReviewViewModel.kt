/*
 * Decides whether to show a review prompt and whether to ask for the user's opinion, using stored
 * preferences. The stored sentiment string is parsed to an enum and sent to a server check. That
 * result is filtered by a one-day prompt timeout and the don't-show-again flag, then paired with
 * the latest positive-action timestamp to give askForReview. Each change in launch count
 * separately recomputes whether the opinion prompt may appear.
 */
package com.aldevex.viewmodel

import android.app.Application
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.aldevex.db.network.coroutines.checkReview
import dev.jaldalix.ktx.combine
import dev.jaldalix.ktx.event.Event

class AskForReviewViewModel(application: Application) : NetworkAwareViewModel(application) {
    val userLikesAppPref = ReviewPrefs.userLikesAppPref(application)
    val dontShowAgainPref = ReviewPrefs.dontShowAgainPref(application)

    private val positiveActionDate = ReviewPrefs.positiveActionPref(application).map { Event(it) }

    private val sentimentResult = userLikesAppPref.switchMap<String, Boolean> { result ->
        val sentiment = try {
            if (result == null) ReviewPrefs.DefaultSentiment.defaultSentiment
            else UserLikesAppSentiment.valueOf(result)
        } catch (e: Exception) {
            // If valueOf throws, match on toString instead, and fall back to the default sentiment
            // when nothing matches.
            UserLikesAppSentiment.values().find { it.toString() == result } ?: ReviewPrefs.DefaultSentiment.defaultSentiment
        }

        liveData {
            val response = checkReview(networkService, sentiment)
            val askForReview = response?.askForReview ?: false

            val lastPrompt = ReviewPrefs.getLastPromptDate(application)
            val timeSinceLastPrompt = System.currentTimeMillis() - lastPrompt
            val outsideAskForReviewTimeout = timeSinceLastPrompt > (1 * 86400000) // once a day
            // A don't-show-again value that has not loaded yet is null, which gives false here and
            // blocks the prompt.
            val showAgain = dontShowAgainPref.value == false
            emit(askForReview && outsideAskForReviewTimeout && showAgain && (sentiment == UserLikesAppSentiment.TRUE))
        }
    }

    val askForReview = sentimentResult.combine(positiveActionDate, AskForReviewCombiner)

    val canAskForReview = ReviewPrefs.launchCountPref(application).map {
        val lastPrompt = ReviewPrefs.getOpinionPromptDate(application)
        val timeSinceLastPrompt = System.currentTimeMillis() - lastPrompt
        // Example: 10 launches, sentiment still at the default key, last opinion prompt 8 days ago
        // and first launch 15 days ago gives true.
        Event(
            it >= 10
                    && userLikesAppPref.value == ReviewPrefs.DefaultSentiment.defaultSentiment.key
                    && timeSinceLastPrompt > (7 * 86400000) // once a week
                    && System.currentTimeMillis() > (ReviewPrefs.getFirstLaunchDate(application) + (14 * 86400000)) // no earlier than 2 weeks after first launch
        )
    }
}
