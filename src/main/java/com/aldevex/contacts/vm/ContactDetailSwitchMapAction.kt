package com.aldevex.contacts.vm

import androidx.lifecycle.LiveData

/**
 * The step of [detailFor] that loads one contact detail; its loading, content and error actions
 * report to [viewModel]'s loadingElement under "contact_detail".
 */
class ContactDetailSwitchMapAction(val viewModel: ContactDetailViewModel)

/**
 * The step that applies an edited value to [contactDetail] [delayMillis] after the last change,
 * through [viewModel].
 */
class ContactDetailMapAction(
    val viewModel: ContactDetailViewModel,
    val contactDetail: LiveData<*>,
    val delayMillis: Long
)
