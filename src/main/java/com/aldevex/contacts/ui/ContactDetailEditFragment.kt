/*
 * Shows an editable form for one contact, built as list models from LiveData in a
 * ContactDetailViewModel shared at activity scope. The form has name fields, a variable list of
 * email addresses and phone numbers, notes, and a delete button for every class except
 * ContactDetailCreateFragment. onCreateView binds the layout, sets up the toolbar and starts
 * observing, and each non-null contact the view model emits rebuilds the whole list. System back
 * and toolbar back both go through handleBack, which asks about unsaved changes before leaving.
 * Saving goes through save, which may first ask whether to also sync, and on a Content result it
 * invalidates the contact list's paging source and navigates up.
 */
package com.aldevex.contacts.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.apollographql.apollo.ApolloClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.config.isApiEnabled
import com.aldevex.contacts.convert.create
import com.aldevex.contacts.convert.isMatrixOrParagonSource
import com.aldevex.contacts.convert.sourceTypeString
import com.aldevex.contacts.vm.ContactDetailViewModel
import com.aldevex.contacts.vm.ContactDetailViewModelFactory
import com.aldevex.contacts.vm.ContactsListViewModel
import com.aldevex.databinding.ContactDetailEditBinding
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.ui.adapters.ItemHandlers
import com.aldevex.ui.epoxy.ButtonItem
import com.aldevex.ui.epoxy.ComponentButtonOutlinedModel
import com.aldevex.ui.epoxy.ComponentSectionHeaderModel
import com.aldevex.ui.epoxy.ComponentTextEditOutlinedBoxModel
import com.aldevex.ui.epoxy.ComponentTextIconModel
import com.aldevex.ui.epoxy.Density
import com.aldevex.ui.epoxy.HeaderItem
import com.aldevex.ui.epoxy.IconItem
import com.aldevex.ui.epoxy.TextEditItem
import com.aldevex.ui.epoxy.TextIconItem
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.makeSnackbar
import dev.jaldalix.ktx.combine
import dev.jaldalix.ktx.toLiveData
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Open so that a subclass can override detailViewModel and handleBack; buildRecyclerView checks
 * for ContactDetailCreateFragment by type to leave out the delete button.
 */
open class ContactDetailEditFragment : Fragment() {

    /**
     * Navigation arguments read lazily; contactId, name and vmKey feed the view model factory
     * below.
     */
    val args: ContactDetailEditFragmentArgs by navArgs()

    /**
     * Scoped to the activity and keyed by vmKey, so fragments that pass the same key share one
     * instance and its unsaved edits. The factory runs only when no instance exists yet for that
     * key. It gets contactId, falling back to vmKey when contactId is null.
     */
    open val detailViewModel: ContactDetailViewModel by activityViewModels(
        factoryProducer = {
            ContactDetailViewModelFactory(
                requireActivity().application,
                args.contactId,
                args.name,
                args.contactId ?: args.vmKey
            )
        },
        keyProducer = { args.vmKey }
    )

    /**
     * Filled by the init block during construction rather than at attach time.
     */
    @Inject
    lateinit var apolloClient: ApolloClient

    /**
     * Assigned in onCreateView; setUpToolbar, observeState and onDestroyView all read it, so none
     * of them may run before that assignment.
     */
    lateinit var binding: ContactDetailEditBinding

    /**
     * Activity-scoped list view model, used here only to invalidate its paging source after a
     * delete or a successful save so the list reloads.
     */
    private val listViewModel: ContactsListViewModel by activityViewModels()

    init {
        // Runs in the constructor, before any lifecycle callback, so the application instance must
        // already exist when the fragment is created.
        BaseApplication.requireInstance().appComponent.inject(this)
    }

    /**
     * Registered in setUpToolbar and removed in onDestroyView, so it is attached once per created
     * view.
     */
    private val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, _ ->
        appBarLayout?.totalScrollRange
    }

    /**
     * Rebuilds every row from the view model's current values and is called for each non-null
     * contact emission. Email and phone lists are read as snapshots of their LiveData values at
     * build time. A null list drops its whole section, including the header and the add row. Each
     * model gets the view lifecycle owner so its LiveData bindings stop with the view.
     */
    private fun buildRecyclerView() {
        // Null before the view exists and after it is destroyed, and in both cases nothing is
        // built.
        val lifecycleOwner = viewLifecycleOwnerLiveData.value ?: return
        binding.recyclerView.withModels {
            // Without an attached context the block adds no models, because the getString calls
            // below would throw when detached.
            this@ContactDetailEditFragment.context ?: return@withModels
            ComponentSectionHeaderModel().apply {
                id("name_header")
                handler(
                    HeaderItem(
                        getString(R.string.contacts_detail_name_header).toLiveData()
                    )
                )
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            ComponentTextEditOutlinedBoxModel().apply {
                id("name_first")
                // First and last name share the same MLS required helper text.
                obj(TextEditItem(detailViewModel.getNameField(), getString(R.string.contacts_detail_name_first).toLiveData(), helperText = detailViewModel.getMlsRequiredText()))
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            ComponentTextEditOutlinedBoxModel().apply {
                id("name_last")
                obj(TextEditItem(detailViewModel.getLastNameField(), getString(R.string.contacts_detail_name_last).toLiveData(), helperText = detailViewModel.getMlsRequiredText()))
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            // This list object is also the one the remove and add handlers below change in place.
            val emails = detailViewModel.getEmailItems().value
            if (emails != null) {
                ComponentSectionHeaderModel().apply {
                    id("email_header")
                    handler(
                        HeaderItem(
                            getString(R.string.contacts_detail_email_header).toLiveData()
                        )
                    )
                    this.lifecycleOwner(lifecycleOwner)
                    addTo(this@withModels)
                }
                for (detail in emails) {
                    // Each address row is keyed by the address's own id so rows can be matched
                    // across rebuilds. Its remove icon is visible only while more than one address
                    // exists, so the last address cannot be removed from here.
                    ComponentTextEditOutlinedBoxModel().apply {
                        id(detail.contactEmailAddress.id)
                        obj(
                            TextEditItem(
                                detail.email,
                                getString(R.string.contacts_detail_email_address_hint).toLiveData(),
                                // With several addresses each one shows its type instead of the shared helper text
                                helperText = detailViewModel.getEmailItems().combine(detailViewModel.getMlsRequiredText()) { values, text ->
                                    if ((values?.size ?: 0) > 1) {
                                        // Example: with two addresses each row shows its own
                                        // source type string; with one address the row shows the
                                        // MLS required text. If the context is gone the lambda
                                        // yields null rather than a string.
                                        detail.contactEmailAddress.sourceTypeString(
                                            this@ContactDetailEditFragment.context ?: return@combine null
                                        ) ?: ""
                                    } else {
                                        text ?: ""
                                    }
                                },
                                endIcon = IconItem(
                                    R.drawable.ic_baseline_remove_circle_24,
                                    handler = ItemHandlers<IconItem>(
                                        { _, _ ->
                                            detailViewModel.getEmailItems().value?.remove(detail)
                                        },
                                    ),
                                    visibility = detailViewModel.getEmailItems().map { values ->
                                        (values?.size ?: 0) > 1
                                    },
                                )
                            )
                        )
                        this.lifecycleOwner(lifecycleOwner)
                        addTo(this@withModels)
                    }
                }
                // Enabled state of the row and its icon both follow canAddEmail. The handler
                // closes over the emails snapshot taken above, so it appends to that same list.
                ComponentTextIconModel().apply {
                    id("add_email")
                    obj(TextIconItem(
                        text = getString(R.string.contacts_detail_add_email).toLiveData(),
                        textAppearance = R.style.TextAppearance_Text_Secondary_Small,
                        density = Density.EXTRA_DENSE,
                        iconStart = (IconItem(
                                R.drawable.ic_baseline_add_circle_24,
                                tintRes = R.color.selector_color_control_primary,
                                width = R.dimen.contact_detail_plus_button_height,
                                height = R.dimen.contact_detail_plus_button_height,
                                enabled = detailViewModel.canAddEmail,
                            )).toLiveData(),
                        enabled = detailViewModel.canAddEmail,
                        handler = ItemHandlers<TextIconItem>(
                            { _, _ ->
                                // Only add a new empty address when every existing one is filled in
                                if (emails.none { it?.email?.value.isNullOrBlank() }) {
                                    // A fresh address from create() becomes a new row whose model
                                    // id is that address's id.
                                    emails.add(
                                        ContactDetailViewModel.EmailItem(AgentContactDetail.ContactEmailAddress.create())
                                    )
                                }
                            },
                        ),
                    ))
                    this.lifecycleOwner(lifecycleOwner)
                    addTo(this@withModels)
                }
            }
            // Phones mirror the email section with two differences. The helper text is a fixed
            // source type string computed at build time. The remove icon has no visibility
            // condition, so every number, including the last, can be removed.
            val phones = detailViewModel.getPhoneItems().value
            if (phones != null) {
                ComponentSectionHeaderModel().apply {
                    id("phone_header")
                    handler(
                        HeaderItem(
                            getString(R.string.contacts_detail_phone_header).toLiveData()
                        )
                    )
                    this.lifecycleOwner(lifecycleOwner)
                    addTo(this@withModels)
                }
                for (detail in phones) {
                    ComponentTextEditOutlinedBoxModel().apply {
                        id(detail.contactPhoneNumber.id)
                        // If the context is missing here, the return leaves the whole withModels
                        // block, so the remaining phone rows, the add row, notes and delete button
                        // are not added in that pass. Typed digits are formatted by
                        // PhoneNumberFormattingTextWatcher.
                        obj(
                            TextEditItem(
                                detail.phoneNumber,
                                getString(R.string.contacts_detail_phone_number_hint).toLiveData(),
                                helperText = (detail.contactPhoneNumber.sourceTypeString(
                                        this@ContactDetailEditFragment.context ?: return@withModels
                                    ) ?: "").toLiveData(),
                                endIcon = IconItem(
                                    R.drawable.ic_baseline_remove_circle_24,
                                    handler = ItemHandlers<IconItem>(
                                        { _, _ ->
                                            phones.remove(detail)
                                        },
                                    ),
                                ),
                                textListener = PhoneNumberFormattingTextWatcher(),
                            )
                        )
                        this.lifecycleOwner(lifecycleOwner)
                        addTo(this@withModels)
                    }
                }
                ComponentTextIconModel().apply {
                    id("add_phone")
                    obj(TextIconItem(
                        text = getString(R.string.contacts_detail_add_phone).toLiveData(),
                        textAppearance = R.style.TextAppearance_Text_Secondary_Small,
                        density = Density.EXTRA_DENSE,
                        iconStart = (IconItem(
                                R.drawable.ic_baseline_add_circle_24,
                                tintRes = R.color.selector_color_control_primary,
                                width = R.dimen.contact_detail_plus_button_height,
                                height = R.dimen.contact_detail_plus_button_height,
                                enabled = detailViewModel.canAddPhoneNumber,
                            )).toLiveData(),
                        enabled = detailViewModel.canAddPhoneNumber,
                        handler = ItemHandlers<TextIconItem>(
                            { _, _ ->
                                // Only add a new empty number when every existing one is filled in
                                if (phones.none { it?.phoneNumber?.value.isNullOrBlank() }) {
                                    // New empty number from create(); its id keys the new row like
                                    // the others.
                                    phones.add(
                                        ContactDetailViewModel.PhoneItem(AgentContactDetail.ContactPhoneNumber.create())
                                    )
                                }
                            },
                        ),
                    ))
                    this.lifecycleOwner(lifecycleOwner)
                    addTo(this@withModels)
                }
            }
            ComponentSectionHeaderModel().apply {
                id("notes_header")
                handler(
                    HeaderItem(
                        getString(R.string.contacts_detail_notes_header).toLiveData()
                    )
                )
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            // Notes edit the view model's debounced text field and start four lines tall.
            ComponentTextEditOutlinedBoxModel().apply {
                id("notes")
                obj(TextEditItem(
                    detailViewModel.getDebouncedText(),
                    getString(R.string.contacts_detail_note_hint).toLiveData(),
                    minLines = 4,
                ))
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            // The type check makes the delete button appear for this class and any subclass except
            // ContactDetailCreateFragment.
            if (this@ContactDetailEditFragment !is ContactDetailCreateFragment) {
                ComponentButtonOutlinedModel().apply {
                    id("add_matrix_or_paragon")
                    handler(
                        ButtonItem(
                            getString(R.string.contacts_detail_delete).toLiveData(),
                            marginBottom = R.dimen.contact_detail_margin_bottom,
                        )
                    )
                    this.lifecycleOwner(lifecycleOwner)
                    // Every emission from deleteContact, whatever its value, triggers the
                    // observer. Each one invalidates the list's paging source and pops back to
                    // contactListFragment, keeping that destination on the stack. The observer is
                    // bound to the view lifecycle.
                    listener(
                        ItemHandlers<ButtonItem>({ _, _ ->
                            detailViewModel.deleteContact().observe(
                                viewLifecycleOwner,
                                Observer {
                                    listViewModel.dataSourceFactory.pagingSource?.invalidate()
                                    findNavController().popBackStack(R.id.contactListFragment, false)
                                }
                            )
                        })
                    )
                    addTo(this@withModels)
                }
            }
        }
    }

    /**
     * Both observers are bound to the view lifecycle and are registered from onCreateView.
     */
    @SuppressLint("DefaultLocale")
    private fun observeState() {
        // Null emissions are skipped; each non-null one triggers a full rebuild.
        detailViewModel.getContact().observe(viewLifecycleOwner, Observer { detail ->
            if (detail != null) {
                buildRecyclerView()
            }
        })
        // Each entry holds a one-shot event, and getContentIfNotHandled hands its status out only
        // once, so a later re-observation does not show the same error again. Only an ErrorStatus
        // with a non-null userMessage shows a snackbar.
        detailViewModel.getLoadingElement().observe(viewLifecycleOwner, Observer {
            for ((_, event) in it) {
                when (val status = event.getContentIfNotHandled()) {
                    null, is Loading, is Content<*> -> Unit
                    is ErrorStatus -> status.userMessage?.makeSnackbar(binding.root)?.show()
                }
            }
        })
    }

    /**
     * Runs only when the host is an AppCompatActivity. Top-level destinations come from the
     * graph's start destination.
     */
    private fun setUpToolbar() {
        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(binding.toolbar)
            NavigationUI.setupWithNavController(binding.toolbar,
                findNavController(),
                AppBarConfiguration.Builder(findNavController().graph).build()
            )
            // Set after setupWithNavController, so it replaces the navigation click handler
            // installed there and routes the toolbar's up button through handleBack.
            binding.toolbar.setNavigationOnClickListener {
                handleBack()
            }
        }
        binding.appBar.addOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * With unsaved changes a dialog offers save, which may open its own dialog, or discard, which
     * pops back to contactListFragment. Without a context nothing happens. With no unsaved changes
     * it simply navigates up.
     */
    protected open fun handleBack() {
        if (detailViewModel.hasUnsavedChanges()) {
            context?.let {
                MaterialAlertDialogBuilder(it)
                    .setMessage(R.string.contacts_detail_changes_not_saved_dialog_message)
                    .setPositiveButton(R.string.contacts_detail_changes_not_saved_dialog_positive) { _, _ ->
                        (save())
                    }
                    .setNegativeButton(R.string.contacts_detail_changes_not_saved_dialog_negative) { _, _ ->
                        findNavController().popBackStack(R.id.contactListFragment, false)
                    }
                    .show()
            }
        } else {
            findNavController().navigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to the fragment's lifecycle, so the callback is active only while the fragment is
        // started. It intercepts system back for as long as this fragment is shown.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The inflated menu supplies btn_save, handled in onOptionsItemSelected; setHasOptionsMenu
        // in onCreateView turns the menu on.
        inflater.inflate(R.menu.menu_contact_detail_edit, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view lifecycle owner lets binding expressions observe LiveData, and setViewModel
        // exposes detailViewModel to the layout.
        binding = ContactDetailEditBinding.inflate(inflater, container, false).apply {
            this.lifecycleOwner = this@ContactDetailEditFragment.viewLifecycleOwner
            setViewModel(detailViewModel)
        }
        // Must follow the binding assignment, because setUpToolbar and observeState both read
        // binding.
        setUpToolbar()
        observeState()
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in setUpToolbar while binding still points at the outgoing
        // view.
        binding.appBar.removeOnOffsetChangedListener(offsetChangedListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save is handled here; every other item falls through to the default handling.
        return when (item.itemId) {
            R.id.btn_save -> {
                save()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A stored MLS username without its password triggers MLS authentication once the
        // view exists. Without a context nothing is launched.
        if (detailViewModel.getAuthUsername() != null && detailViewModel.getAuthPassword() == null) {
            // Launched in the fragment's lifecycleScope, so the wait is cancelled when the
            // fragment is destroyed, not when only its view is.
            lifecycleScope.launch {
                MlsAuthenticationUtil.awaitAuthentication(
                    context ?: return@launch,
                    childFragmentManager,
                )
            }
        }
    }

    /**
     * Picks between three paths. With the API enabled and a contact that is not a
     * Matrix-or-Paragon source, a save dialog is shown. With the API enabled and such a source, an
     * update dialog is shown. With the API disabled, it saves without sync. Each dialog button
     * chooses the sync flag.
     */
    fun save() {
        fun saveToServer(sync: Boolean) {
            // peekContent reads the result without consuming it. Only a Content result invalidates
            // the list and navigates up; loading and error results leave the screen in place.
            detailViewModel.saveContact(sync).observe(viewLifecycleOwner, Observer { result ->
                if (result?.peekContent() is Content<*>) {
                    listViewModel.dataSourceFactory.pagingSource?.invalidate()
                    findNavController().navigateUp()
                }
            })
        }

        // When MLS is on and the contact is not from the MLS, the user chooses whether to also save
        // to MLS. A null saved detail also lands here, so it is treated as not yet linked.
        if (isApiEnabled() && detailViewModel.getContact().value?.isMatrixOrParagonSource() != true) {
            context?.let {
                MaterialAlertDialogBuilder(it)
                    .setView(R.layout.dialog_contacts_mls_save)
                    .setPositiveButton(R.string.contacts_save_mls_positive) { _, _ ->
                        (saveToServer(true))
                    }
                    .setNegativeButton(R.string.contacts_save_mls_negative) { _, _ ->
                        (saveToServer(false))
                    }
                    .show()
            }
        } else if (isApiEnabled()) {
            // Reached only when isMatrixOrParagonSource returned true for the stored contact.
            context?.let {
                MaterialAlertDialogBuilder(it)
                    .setView(R.layout.dialog_contacts_mls_update)
                    .setPositiveButton(R.string.contacts_update_mls_positive) { _, _ ->
                        (saveToServer(true))
                    }
                    .setNegativeButton(R.string.contacts_update_mls_negative) { _, _ ->
                        (saveToServer(false))
                    }
                    .show()
            }
        } else {
            // With the API disabled no dialog is shown and sync is always false.
            saveToServer(false)
        }
    }
}
