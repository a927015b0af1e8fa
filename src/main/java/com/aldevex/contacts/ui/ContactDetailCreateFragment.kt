/*
 * Create mode of the contact detail editor, taking its view model from the activity scope under
 * the navigation argument vmKey. The factory gets null for both middle arguments, and every screen
 * that asks with the same key shares one model. On back, an empty form returns straight to the
 * contact list; otherwise a dialog offers to save or discard.
 */
package com.aldevex.contacts.ui

import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.aldevex.IdResources
import com.aldevex.StringResources2
import com.aldevex.contacts.vm.ContactDetailViewModel
import com.aldevex.contacts.vm.ContactDetailViewModelFactory
import com.aldevex.util.ktx.activityViewModels

class ContactDetailCreateFragment : ContactDetailEditFragment() {
    private val createArgs by navArgs<ContactDetailCreateFragmentArgs>()

    /**
     * Keying by vmKey keeps one model per key, not one per view model class, for the life of the
     * activity.
     */
    private val _vm by activityViewModels<ContactDetailViewModel>(
            factoryProducer = {
                ContactDetailViewModelFactory(
                        requireActivity().application,
                        null,
                        null,
                        createArgs.vmKey)
            }, keyProducer = { createArgs.vmKey })

    override val detailViewModel: ContactDetailViewModel get() = _vm

    override fun handleBack() {
        // Nothing entered (names, emails, phones and notes all blank): leave for the contact list
        // with no prompt; false keeps the list itself on the stack.
        if (detailViewModel.getNameField().value.isNullOrBlank()) {
            if (detailViewModel.getLastNameField().value.isNullOrBlank()) {
                // Rows that hold only whitespace do not count, so an email row of "  " still
                // counts as empty.
                val hasValidEmail = detailViewModel.getEmailItems().value?.any { !it.email.value.isNullOrBlank() } ?: false
                if (!hasValidEmail) {
                    val hasValidphone = detailViewModel.getPhoneItems().value?.any { !it.phoneNumber.value.isNullOrBlank() } ?: false
                    if (!hasValidphone) {
                        // We have no valid data here.
                        val debouncedtext = detailViewModel.getDebouncedText().value
                        if (debouncedtext.isNullOrBlank()) {
                            findNavController().popBackStack(IdResources.contactListFragment, false)
                            return
                        }
                    }
                }
            }
        }

        // With no context, no dialog is shown and the back press does nothing. Positive runs
        // save(); negative drops the entries by popping to the contact list.
        context?.let {
            MaterialAlertDialogBuilder(it)
                    .setMessage(StringResources2.contacts_detail_changes_not_saved_dialog_message)
                    .setPositiveButton(StringResources2.contacts_detail_changes_not_saved_dialog_positive) { _, _ -> save() }
                    .setNegativeButton(StringResources2.contacts_detail_changes_not_saved_dialog_negative) { _, _ -> findNavController().popBackStack(IdResources.contactListFragment, false) }
                    .show()
        }
    }

    private var viewCache2: HashMap<Any, Any>? = null

    fun clearViewCache() {
        viewCache2?.clear()
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // Empties viewCache2 each time the view is destroyed, after the superclass has run its own
        // teardown.
        clearViewCache()
    }
}
