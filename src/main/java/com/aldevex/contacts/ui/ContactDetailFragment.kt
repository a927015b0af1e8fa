/*
 * Shows one agent contact's details in an Epoxy list driven by a view model shared with the
 * activity, keyed by the navigation arguments. When the view is created, the binding is inflated,
 * the toolbar is wired to navigation, and the view model's LiveData is observed so the list
 * rebuilds whenever the contact or chat participants change. One-shot events from the view model
 * open either an invite-to-app dialog or a chat screen. When the arguments carry no contact id,
 * the fragment forwards straight to the create screen.
 */
package com.aldevex.contacts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.apollographql.apollo.ApolloClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.activities.ChatContainerTabletActivity
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEventFactory
import com.aldevex.analytics.HsAnalytics
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatParticipant
import com.aldevex.contacts.vm.ContactDetailViewModel
import com.aldevex.contacts.vm.ContactDetailViewModelFactory
import com.aldevex.contacts.vm.InviteToAppViewModel
import com.aldevex.databinding.ContactDetailBinding
import com.aldevex.databinding.InviteToAppDialogBaseBinding
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.ShareUtil
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.util.ktx.shrinkOnRecyclerViewScroll
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import kotlinx.coroutines.Dispatchers
import com.aldevex.util.loading.makeSnackbar
import dev.jaldalix.ktx.event.EventObserver
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContactDetailFragment : Fragment() {

    /**
     * Injection runs in the constructor, so the injected client is set before any lifecycle
     * callback reads it.
     */
    init {
        BaseApplication.requireInstance().appComponent.inject(this@ContactDetailFragment)
    }

    @Inject lateinit var client: ApolloClient

    lateinit var binding: ContactDetailBinding

    val args: ContactDetailFragmentArgs by navArgs()

    // Shared with the activity and keyed by the navigation argument's view model key
    val viewModel: ContactDetailViewModel by activityViewModels(
        {
            // The factory key is the contact id when present and otherwise the view model key, so
            // an existing contact and a not-yet-created one get different constructor inputs from
            // the same arguments.
            ContactDetailViewModelFactory(
                requireActivity().application,
                args.contactId,
                args.name,
                args.contactId ?: args.vmKey
            )
        },
        { args.vmKey }
    )

    private fun buildRecyclerView(contactDetail: AgentContactDetail) {
        // Skips the rebuild while the fragment is detached.
        if (context == null) { return }

        // The view lifecycle owner is null when there is no view, so LiveData updates arriving
        // outside the view's life build nothing.
        viewLifecycleOwnerLiveData.value?.let {
            binding.recyclerView.withModels(ContactDetailItemsBuilder(it, this, contactDetail))
        }
    }

    private fun inviteToApp() {
        HsAnalytics.track(AnalyticsEventFactory.create("Connect Contact Invited from Contact Detail"))
        HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___CONTACT_INVITE, null)

        val inviteToAppBinding = InviteToAppDialogBaseBinding.inflate(layoutInflater)
        // The lazy is kept separately because it is passed on to the avatar loader, while the
        // delegate below gives this method direct access. Both are scoped to this fragment, not
        // the activity.
        val inviteToAppViewModelLazy = viewModels<InviteToAppViewModel>()
        val inviteToAppViewModel by inviteToAppViewModelLazy
        inviteToAppBinding.lifecycleOwner = viewLifecycleOwner
        inviteToAppBinding.setViewModel(inviteToAppViewModel)

        // Without a context no dialog is built and the method returns before loading the avatar or
        // observing events.
        val notifyUserDialog: AlertDialog = context?.let { context ->
            MaterialAlertDialogBuilder(context)
                .setView(inviteToAppBinding.root)
                .setPositiveButton(R.string.invite_to_app_share_sms) { dialog, which ->
                    val chatIntent = Intent(activity, ChatContainerActivity::class.java)
                    chatIntent.putExtra("isShareThisApp", true)
                    chatIntent.putExtra("shareAppSource", "contact_list")

                    // If the contact has not loaded, the chat screen still opens, just without a
                    // preselected participant.
                    val contact = viewModel.getContact().value
                    if (contact != null) {
                        val chatParticipant = ChatParticipant.create()
                        chatParticipant.id = contact.id
                        // Only the first listed phone number is used; a contact without numbers
                        // gets a participant with an id and sort index but no phone.
                        val primaryPhone =  contact.contactPhoneNumbers?.firstOrNull()
                        if (primaryPhone != null) {
                            // The SIM country, upper-cased, is the default region for numbers
                            // without a country prefix, e.g. a SIM country of "us" becomes "US".
                            val regionCode = (this@ContactDetailFragment.context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simCountryIso?.toUpperCase()
                            // If parsing or formatting throws, for instance when there is no
                            // region and no leading plus sign, the stored number is used
                            // unchanged.
                            val formattedPhoneNumber = try {
                                val numberProto = PhoneNumberUtil.getInstance().parse(primaryPhone.phoneNumber, regionCode)
                                PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                            } catch (e: Exception) {
                                primaryPhone.phoneNumber
                            }
                            chatParticipant.setParticipantPhone(primaryPhone.fieldName, formattedPhoneNumber)
                            chatParticipant.isSelected = true
                        }
                        // The sort index carries the view model's source id whether or not a phone
                        // was found.
                        chatParticipant.sortIndex = viewModel.getSourceId()
                        chatIntent.putExtra("shareThisAppParticipant", chatParticipant)
                    }
                    // Launched through the activity, so request code 101 is delivered to the
                    // activity's result callback rather than this fragment's.
                    this.activity?.startActivityForResult(chatIntent, 101)
                }
                .create()
        } ?: return

        // The avatar loads on the main dispatcher while the dialog is already showing below.
        GlobalScope.launch(Dispatchers.Main) {
            loadInviteAvatar(inviteToAppViewModelLazy, notifyUserDialog)
        }

        // An update event closes the dialog and opens the system share flow tagged with the
        // "contact_list" source.
        inviteToAppViewModel.updateEvent.observe(viewLifecycleOwner, EventObserver<Boolean> {
            notifyUserDialog.dismiss()
            context?.let { context -> ShareUtil.shareApp(context, null, null, null, "contact_list") }
        })

        notifyUserDialog.show()
    }

    private fun startChat(conversation: ChatConversation) {
        HsAnalytics.track(AnalyticsEventFactory.create("Connect Contact Messaged from Contact Detail"))
        HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___CONTACT_MESSAGE, null)
        // Tablets get the tablet chat container; both receive the same arguments built from the
        // conversation id.
        val chatIntent :Intent = if(BaseApplication.isTabletDevice()) {
            Intent(context,  ChatContainerTabletActivity::class.java)
        } else {
            Intent(context,  ChatContainerActivity::class.java)
        }
        chatIntent.putExtras(ChatContainerActivity.createArguments(conversation.id, false))
        this.startActivity(chatIntent)
    }

    @SuppressLint("DefaultLocale")
    private fun observeViewModel() {
        binding.fab.shrinkOnRecyclerViewScroll(binding.recyclerView)

        // A null contact detail is ignored rather than clearing the list.
        viewModel.getContactReadyForView().observe(viewLifecycleOwner, Observer { contactDetail ->
            contactDetail?.let { buildRecyclerView(it) }
        })

        // A change in participants rebuilds from the current contact value, so the list reflects
        // participant state without a new contact emission.
        viewModel.getChatParticipants().observe(viewLifecycleOwner, Observer {
            viewModel.getContact().value?.let { contact -> buildRecyclerView(contact) }
        })

        viewModel.getLoadingElement().observe(viewLifecycleOwner, Observer { loadingStatusMap ->
            loadingStatusMap.forEach { loadingElementMap ->
                val loadStatus = loadingElementMap.value.getContentIfNotHandled()
                // Any status that is neither loading nor content is treated as an ErrorStatus, and
                // only one carrying a user message produces a snackbar.
                if (loadStatus != null && loadStatus !is Loading && loadStatus !is Content<*>) {
                    (loadStatus as ErrorStatus).userMessage?.let { userMessage ->
                        userMessage.makeSnackbar(binding.root)?.show()
                    }
                }
            }
        })
    }

    private fun setupToolbar() {
        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            appCompatActivity.setSupportActionBar(binding.toolbar)
            // No drawer is configured, and the fallback listener returns false, so navigating up
            // beyond the graph's start is not handled here.
            NavigationUI.setupWithNavController(binding.toolbar,
                findNavController(),
                AppBarConfiguration.Builder(findNavController().graph)
                    .setDrawerLayout(null)
                    .setFallbackOnNavigateUpListener { false }
                    .build()
            )
        }
        // Attach offset listener for performing custom layout transitions
        binding.appBarLayout.addOnOffsetChangedListener(offsetChangedListener)
    }

    private val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBar, verticalOffset ->
        if (appBar != null) {
            // Maps collapse distance to motion progress: an offset of -150 with a scroll range of
            // 300 gives 0.5, and a fully expanded bar at offset 0 gives 0.
            val progressPercent: Float = (-verticalOffset.toFloat()) / appBar.totalScrollRange
            binding.motionLayout.progress = progressPercent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing contact id means a new contact, so the user is sent to the create screen with
        // the same view model key.
        if (args.contactId == null) {
            findNavController().navigate(ContactDetailFragmentDirections.actionContactDetailFragmentToContactDetailCreateFragment(
                args.vmKey
            ))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Called only because onCreateView enables the options menu.
        inflater.inflate(R.menu.menu_contact_detail, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before the toolbar setup and observers run, since both read its
        // views.
        binding = ContactDetailBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = this@ContactDetailFragment.viewLifecycleOwner
            setViewModel(this@ContactDetailFragment.viewModel)
        }
        setupToolbar()
        observeViewModel()
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is a fragment field, re-added to each new app bar by setupToolbar, so it is
        // detached from the view being destroyed here.
        binding.appBarLayout.removeOnOffsetChangedListener(offsetChangedListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.btn_edit -> {
                // The edit screen receives the same id, name and key, so it can resolve the same
                // shared view model.
                findNavController().navigate(ContactDetailFragmentDirections.actionContactDetailFragmentToContactDetailEditFragment(
                    args.contactId,
                    args.name,
                    args.vmKey
                ))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both event streams deliver each event once, so returning to this view does not reopen
        // the dialog or chat.
        viewModel.getInviteEvents().observe(viewLifecycleOwner, EventObserver<Boolean> {
            inviteToApp()
        })

        viewModel.getChatOpenEvents().observe(viewLifecycleOwner, EventObserver<ChatConversation> {
            startChat(it)
        })

        // The authentication check runs only when a username is stored without a password; it
        // stops silently if the fragment has lost its context.
        if (viewModel.getAuthUsername() != null && viewModel.getAuthPassword() == null) {
            lifecycleScope.launch {
                val context = this@ContactDetailFragment.context ?: return@launch
                val fragmentManager = childFragmentManager
                MlsAuthenticationUtil.checkMLSAuthentication(context, fragmentManager)
            }
        }

    }
}
