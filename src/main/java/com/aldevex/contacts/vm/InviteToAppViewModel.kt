/*
 * Gives an invite screen its avatar state: the photo URL is read once from app preferences under
 * "agentPhoto", and the avatar is hidden when that URL is null or blank.
 */
package com.aldevex.contacts.vm

import android.app.Application
import android.view.View
import com.aldevex.BaseApplication
import com.aldevex.DrawableResources
import com.aldevex.viewmodel.NetworkAwareViewModel
import dev.jaldalix.ktx.event.Event
import dev.jaldalix.ktx.eventLiveData
import timber.log.Timber

class InviteToAppViewModel(application: Application) : NetworkAwareViewModel(application) {
    val avatarUrl: String? by lazy {
        val url = BaseApplication.appPreferences.getString("agentPhoto", "")
        Timber.d("Avatar url: $url")
        url
    }

    /**
     * Evaluated lazily, so it reads avatarUrl on first access and keeps that result afterwards.
     */
    val avatarVisibility: Int by lazy {
        if (avatarUrl.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    val avatarPlaceholderRes = DrawableResources.ic_avatar_placeholder

    val isAvatarVisible = true

    val updateEvent = eventLiveData<Boolean>()

    /**
     * Each call wraps true in a new Event, so observers see a fresh update.
     */
    fun emitUpdate() {
        updateEvent.value = Event(true)
    }
}
