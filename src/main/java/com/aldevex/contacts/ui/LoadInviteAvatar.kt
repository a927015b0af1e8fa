package com.aldevex.contacts.ui

import androidx.appcompat.app.AlertDialog
import coil.Coil
import coil.request.GetRequestBuilder
import com.aldevex.contacts.vm.InviteToAppViewModel

/**
 * Load the avatar image of the invite view model, if it has one, and show it as the icon of [dialog].
 */
suspend fun loadInviteAvatar(inviteToAppVM: Lazy<InviteToAppViewModel>, dialog: AlertDialog) {
    // Reading value creates the lazy view model on first use. A null URL leaves the dialog icon
    // unchanged.
    val avatarUrl = inviteToAppVM.value.avatarUrl ?: return
    // A blank URL is skipped rather than requested.
    if (avatarUrl.isBlank()) return
    val imageLoader = Coil.imageLoader(dialog.context)
    val avatarRequest = GetRequestBuilder(dialog.context).apply {
        data(avatarUrl)
    }.build()
    dialog.setIcon(imageLoader.execute(avatarRequest).drawable)
}
