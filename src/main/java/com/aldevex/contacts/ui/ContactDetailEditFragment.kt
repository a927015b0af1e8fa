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
import androidx.navigation.ui.setupWithNavController
import com.apollographql.apollo.ApolloClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.config.isMlsEnabled
import com.aldevex.contacts.vm.ContactDetailViewModel
import com.aldevex.contacts.vm.ContactDetailViewModelFactory
import com.aldevex.contacts.vm.ContactsListViewModel
import com.aldevex.databinding.ContactDetailEditBinding
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.model.ext.createEmpty
import com.aldevex.model.ext.typeLabel
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.ui.adapters.ItemClickListener
import com.aldevex.ui.epoxy.ButtonItem
import com.aldevex.ui.epoxy.ButtonItemModel
import com.aldevex.ui.epoxy.Density
import com.aldevex.ui.epoxy.HeaderItem
import com.aldevex.ui.epoxy.HeaderItemModel
import com.aldevex.ui.epoxy.IconItem
import com.aldevex.ui.epoxy.TextFieldItem
import com.aldevex.ui.epoxy.TextFieldItemModel
import com.aldevex.ui.epoxy.TextIconItem
import com.aldevex.ui.epoxy.TextIconItemModel
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.util.loading.Failure
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.Success
import com.aldevex.util.loading.toSnackbar
import dev.jaldalix.ktx.e_2
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Edit screen for one contact. ContactDetailCreateFragment reuses it and is told apart only by
 * type: it gets no delete button.
 */
open class ContactDetailEditFragment : Fragment() {

    val args: ContactDetailEditFragmentArgs by navArgs()

    /**
     * Shared at activity scope under args.vmKey. The factory gets args.id, falling back to
     * args.vmKey when there is no id.
     */
    open val detailViewModel: ContactDetailViewModel by activityViewModels(
        factoryProducer = {
            ContactDetailViewModelFactory(
                requireActivity().application,
                args.id,
                args.mls,
                args.id ?: args.vmKey
            )
        },
        keyProducer = { args.vmKey }
    )

    @Inject
    lateinit var apolloClient: ApolloClient

    lateinit var binding: ContactDetailEditBinding

    private val listViewModel: ContactsListViewModel by activityViewModels()

    /**
     * Injection runs at construction, before any lifecycle callback, so apolloClient is already
     * set in onCreate. This needs the application instance to exist.
     */
    init {
        BaseApplication.requireInstance().appComponent.inject(this)
    }

    private val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, _ ->
        appBarLayout?.totalScrollRange
    }

    private fun buildRecyclerView() {
        // Rows bind to the view's lifecycle. Without a live view there is nothing to bind, so
        // nothing is built.
        val lifecycleOwner = viewLifecycleOwnerLiveData.value ?: return
        // Items are matched by id between rebuilds, so each id must be unique in one build. Email
        // and phone rows use their entity ids, so two entries sharing an id would collide.
        binding.recyclerView.withModels {
            this@ContactDetailEditFragment.context ?: return@withModels
            HeaderItemModel().apply {
                id("name_header")
                header(
                    HeaderItem(
                        e_2.b(getString(R.string.contacts_detail_name_header))
                    )
                )
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            TextFieldItemModel().apply {
                id("name_first")
                textField(TextFieldItem(detailViewModel.firstName, e_2.b(getString(R.string.contacts_detail_name_first)), helperText = detailViewModel.helperText))
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            TextFieldItemModel().apply {
                id("name_last")
                textField(TextFieldItem(detailViewModel.lastName, e_2.b(getString(R.string.contacts_detail_name_last)), helperText = detailViewModel.helperText))
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            // The email section, including its header and add row, is left out until the email
            // list is loaded.
            val emails = detailViewModel.emails.value
            if (emails != null) {
                HeaderItemModel().apply {
                    id("email_header")
                    header(
                        HeaderItem(
                            e_2.b(getString(R.string.contacts_detail_email_header))
                        )
                    )
                    this.lifecycleOwner(lifecycleOwner)
                    addTo(this@withModels)
                }
                // Each address gets a remove icon that is visible only while more than one address
                // exists, so this icon cannot remove the last one.
                for (detail in emails) {
                    TextFieldItemModel().apply {
                        id(detail.email.id)
                        textField(
                            TextFieldItem(
                                detail.text,
                                e_2.b(getString(R.string.contacts_detail_email_address_hint)),
                                // With several addresses each one shows its type instead of the shared helper text
                                helperText = dev.jaldalix.ktx.d.b(detailViewModel.emails, detailViewModel.helperText) { values, text ->
                                    if ((values?.size ?: 0) > 1) {
                                        detail.email.typeLabel(
                                            this@ContactDetailEditFragment.context ?: return@b null
                                        ) ?: ""
                                    } else {
                                        text ?: ""
                                    }
                                },
                                endIcon = IconItem(
                                    R.drawable.ic_baseline_remove_circle_24,
                                    action = ItemClickListener<IconItem>(
                                        { _, _ ->
                                            detailViewModel.emails.value?.remove(detail)
                                        },
                                    ),
                                    tintColor = -1,
                                    visible = detailViewModel.emails.map { values ->
                                        (values?.size ?: 0) > 1
                                    },
                                )
                            )
                        )
                        this.lifecycleOwner(lifecycleOwner)
                        addTo(this@withModels)
                    }
                }
                TextIconItemModel().apply {
                    id("add_email")
                    textIconItem(TextIconItem(
                        title = e_2.b(getString(R.string.contacts_detail_add_email)),
                        style = R.style.TextAppearance_Text_Secondary_Small,
                        density = Density.EXTRA_DENSE,
                        icon = e_2.b(
                            IconItem(
                                R.drawable.ic_baseline_add_circle_24,
                                tint = R.color.selector_color_control_primary,
                                width = R.dimen.contact_detail_plus_button_height,
                                height = R.dimen.contact_detail_plus_button_height,
                                enabled = detailViewModel.canAddEmail,
                            )
                        ),
                        visible = detailViewModel.canAddEmail,
                        action = ItemClickListener<TextIconItem>(
                            { _, _ ->
                                // Only add a new empty address when every existing one is filled in
                                if (emails.none { it?.text?.value.isNullOrBlank() }) {
                                    // On an empty list none() is true, so the first entry can
                                    // always be added.
                                    emails.add(
                                        ContactDetailViewModel.EmailEntry(AgentContactDetail.Email.createEmpty())
                                    )
                                }
                            },
                        ),
                    ))
                    this.lifecycleOwner(lifecycleOwner)
                    addTo(this@withModels)
                }
            }
            // The phone section, including its header and add row, is left out until the phone
            // list is loaded.
            val phones = detailViewModel.phoneNumbers.value
            if (phones != null) {
                HeaderItemModel().apply {
                    id("phone_header")
                    header(
                        HeaderItem(
                            e_2.b(getString(R.string.contacts_detail_phone_header))
                        )
                    )
                    this.lifecycleOwner(lifecycleOwner)
                    addTo(this@withModels)
                }
                // Unlike emails, every number always shows its remove icon, so all numbers can be
                // removed. Numbers are formatted as they are typed.
                for (detail in phones) {
                    TextFieldItemModel().apply {
                        id(detail.phoneNumber.id)
                        textField(
                            TextFieldItem(
                                detail.text,
                                e_2.b(getString(R.string.contacts_detail_phone_number_hint)),
                                helperText = e_2.b(
                                    detail.phoneNumber.typeLabel(
                                        this@ContactDetailEditFragment.context ?: return@withModels
                                    ) ?: ""
                                ),
                                endIcon = IconItem(
                                    R.drawable.ic_baseline_remove_circle_24,
                                    action = ItemClickListener<IconItem>(
                                        { _, _ ->
                                            phones.remove(detail)
                                        },
                                    ),
                                    tintColor = -1,
                                ),
                                watcher = PhoneNumberFormattingTextWatcher(),
                            )
                        )
                        this.lifecycleOwner(lifecycleOwner)
                        addTo(this@withModels)
                    }
                }
                TextIconItemModel().apply {
                    id("add_phone")
                    textIconItem(TextIconItem(
                        title = e_2.b(getString(R.string.contacts_detail_add_phone)),
                        style = R.style.TextAppearance_Text_Secondary_Small,
                        density = Density.EXTRA_DENSE,
                        icon = e_2.b(
                            IconItem(
                                R.drawable.ic_baseline_add_circle_24,
                                tint = R.color.selector_color_control_primary,
                                width = R.dimen.contact_detail_plus_button_height,
                                height = R.dimen.contact_detail_plus_button_height,
                                enabled = detailViewModel.canAddPhoneNumber,
                            )
                        ),
                        visible = detailViewModel.canAddPhoneNumber,
                        action = ItemClickListener<TextIconItem>(
                            { _, _ ->
                                // Only add a new empty number when every existing one is filled in
                                if (phones.none { it?.text?.value.isNullOrBlank() }) {
                                    // On an empty list none() is true, so the first entry can
                                    // always be added.
                                    phones.add(
                                        ContactDetailViewModel.PhoneNumberEntry(AgentContactDetail.PhoneNumber.createEmpty())
                                    )
                                }
                            },
                        ),
                    ))
                    this.lifecycleOwner(lifecycleOwner)
                    addTo(this@withModels)
                }
            }
            HeaderItemModel().apply {
                id("notes_header")
                header(
                    HeaderItem(
                        e_2.b(getString(R.string.contacts_detail_notes_header))
                    )
                )
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            TextFieldItemModel().apply {
                id("notes")
                textField(TextFieldItem(
                    detailViewModel.notes,
                    e_2.b(getString(R.string.contacts_detail_note_hint)),
                    false,
                    minLines = 4,
                ))
                this.lifecycleOwner(lifecycleOwner)
                addTo(this@withModels)
            }
            // Delete is offered only when editing an existing contact, never on the create
            // subclass.
            if (this@ContactDetailEditFragment !is ContactDetailCreateFragment) {
                ButtonItemModel().apply {
                    id("add_matrix_or_paragon")
                    button(
                        ButtonItem(
                            e_2.b(getString(R.string.contacts_detail_delete)),
                            padding = R.dimen.normal_padding,
                            marginBottom = R.dimen.contact_detail_margin_bottom,
                        )
                    )
                    this.lifecycleOwner(lifecycleOwner)
                    clickListener(
                        ItemClickListener<ButtonItem>({ _, _ ->
                            detailViewModel.deleteContact().observe(
                                viewLifecycleOwner,
                                Observer {
                                    // The contact list is reloaded so the deleted contact
                                    // disappears from it. The screen then returns to the list,
                                    // which stays on the back stack.
                                    listViewModel.pagingSource.value?.invalidate()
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

    @SuppressLint("DefaultLocale")
    private fun observeState() {
        // The whole list is rebuilt on each non-null detail. A null detail keeps the current rows.
        detailViewModel.contactDetail.observe(viewLifecycleOwner, Observer { detail ->
            if (detail != null) {
                buildRecyclerView()
            }
        })
        // Every status in the map is scanned, but only a Failure is shown, as a snackbar. A
        // Failure without a message shows nothing.
        detailViewModel.loadingStatus.observe(viewLifecycleOwner, Observer {
            for ((_, event) in it) {
                when (val status = event.a()) {
                    null, is Loading, is Success -> Unit
                    is Failure -> status.message?.toSnackbar(binding.root)?.show()
                }
            }
        })
    }

    private fun setUpToolbar() {
        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(binding.toolbar)
            binding.toolbar.setupWithNavController(
                findNavController(),
                AppBarConfiguration(findNavController().graph)
            )
            // This replaces the handler that setupWithNavController installed, so Up also goes
            // through the unsaved-changes check.
            binding.toolbar.setNavigationOnClickListener {
                handleBack()
            }
        }
        // Added on every view creation and removed in onDestroyView. Without that removal,
        // listeners would pile up on re-created views.
        binding.appBar.addOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * With unsaved changes the user can save or discard. Discarding returns straight to the
     * contact list.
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
            findNavController().t()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to the fragment's lifecycle, so system back goes through handleBack only while this
        // fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_contact_detail_edit, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ContactDetailEditBinding.inflate(inflater, container, false).apply {
            this.lifecycleOwner = this@ContactDetailEditFragment
            this.viewModel = detailViewModel
        }
        setUpToolbar()
        observeState()
        // Without this, onCreateOptionsMenu is never called and the save action does not appear.
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.appBar.removeOnOffsetChangedListener(offsetChangedListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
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
        // A contact tied to an MLS, with no auth token yet, triggers MLS authentication once the
        // view exists. Without a context nothing is launched.
        if (detailViewModel.mls != null && detailViewModel.mlsAuthToken == null) {
            lifecycleScope.launch {
                MlsAuthenticationUtil.authenticate(
                    context ?: return@launch,
                    childFragmentManager,
                )
            }
        }
    }

    fun save() {
        fun saveToServer(sync: Boolean) {
            // Only a Success result leaves the screen. On any other result the user stays here
            // with the edits intact.
            detailViewModel.save(sync).observe(viewLifecycleOwner, Observer { result ->
                if (result?.b() is Success) {
                    // The list's paging source is invalidated so it reloads with the saved values.
                    listViewModel.pagingSource.value?.invalidate()
                    findNavController().t()
                }
            })
        }

        // When MLS is on and the saved contact has no mlsId, the user chooses whether to also save
        // to MLS. A null saved detail also lands here, so it is treated as not yet linked.
        if (isMlsEnabled() && (detailViewModel.savedContactDetail.value as AgentContactDetail?)?.mlsId == null) {
            // Without a context no dialog is shown and nothing is saved.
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
        } else if (isMlsEnabled()) {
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
            // With MLS off there is no dialog and the save never asks for sync.
            saveToServer(false)
        }
    }
}
