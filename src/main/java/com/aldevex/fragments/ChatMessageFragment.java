/*
 * Hosts one chat conversation as a dialog fragment, with a message list, a contact bar for
 * choosing participants, an input field and a banner that offers to brand an agent. Arguments
 * built by newInstance are read in onCreate and createContentView, which wires the RecyclerView's
 * listeners and starts the first ChatMessagesLoadTask. Load results arrive in
 * onConversationLoaded, which refills the adapter and replaces the shared conversation field.
 * Sending runs through onSendMessage, which may detour through contact verification and later call
 * itself again with checkContacts false. Event-bus callbacks react to send results and updates,
 * while onResume and onPause register and unregister push listeners.
 */
package com.aldevex.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.BaseApplication;
import com.aldevex.DimenRes;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.activities.ListingDetailsActivity;
import com.aldevex.analytics.AnalyticEvent;
import com.aldevex.analytics.AnalyticsEventFactory;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatContactSearch;
import com.aldevex.chat.ChatNotifier;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.adapters.ChatAdapterCallbacks;
import com.aldevex.chat.adapters.ChatMessageAdapter;
import com.aldevex.chat.adapters.ContactsListAdapter;
import com.aldevex.chat.events.ChatContactEvent;
import com.aldevex.chat.events.ChatMessageEvent;
import com.aldevex.chat.exceptions.ChatAuthenticationException;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.models.ChatProperty;
import com.aldevex.chat.models.ContactVerification;
import com.aldevex.chat.push.PushNotifications;
import com.aldevex.chat.tasks.ChatMessagesLoadTask;
import com.aldevex.chat.tasks.ContactVerificationTask;
import com.aldevex.chat.tasks.MessageSendTask;
import com.aldevex.chat.tasks.UnreadMarkTask;
import com.aldevex.config.AppConfig;
import com.aldevex.branding.AgentBranding;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.events.ChatStatusEvent;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.models.Agent;
import com.aldevex.models.DeepLink;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.tasks.AgentBrandingPrefs;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.DeepLinkNavigator;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.viewmodel.ReviewPrefs;
import com.aldevex.widgets.ChatContactBar;
import com.aldevex.widgets.ChatEditText;
import com.aldevex.widgets.ProgressButton;
import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Acts as the listener for the contact bar, the input field, message loads, adapter clicks and the
 * verification dialog, so most of its public methods are callbacks from those components rather
 * than calls made by the host.
 */
public class ChatMessageFragment extends BaseDialogFragment implements
        ChatContactBar.Listener, ChatEditText.Listener, ChatMessagesLoadTask.Listener, ChatAdapterCallbacks.Listener,
        ContactVerificationDialog.VerificationListener {
    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = ChatMessageFragment.class.getSimpleName();

    protected View rootView;
    protected RecyclerView messageList;
    protected ChatMessageAdapter messageAdapter;
    protected LinearLayoutManager layoutManager;
    protected ChatEditText chatEditText;
    protected ChatContactBar contactBar;
    protected ListView autocompleteList;
    protected View agentInfoContainer;
    protected View newMessageIndicator;

    /**
     * The conversation currently shown. Participant selection, participant removal,
     * reloadConversation, onConversationLoaded and the recent-contacts list all replace it, and
     * most methods dereference it without a null check, so it must be set before the view is used.
     */
    protected ChatConversation conversation;
    protected ChatService chatService;

    /**
     * Read from the arguments only on first creation. onMessageSent clears it after a successful
     * send, which ends share-this-app mode for the rest of this fragment's life.
     */
    protected boolean isShareThisApp;
    /**
     * Read in onCreate and used by updateTitleForConversation: a new conversation opened with this
     * flag set does not get the "new message" title state.
     */
    protected boolean fromLdp;

    protected String shareAppSource;

    /**
     * Each task is kept in a field so a newer request can cancel the older one, and so
     * TaskUtils.cancelTask(task, false) can be checked before a new task is started.
     */
    protected AgentBrandingPrefs agentLookupTask;
    protected ChatMessagesLoadTask messagesLoadTask;
    protected ContactVerificationTask contactVerifyTask;

    /**
     * Set when a scroll state changes and after loads of at most one item. The layout-change
     * listener compares it with the last index to decide whether the list was pinned to the
     * bottom.
     */
    protected int lastVisiblePosition;

    /**
     * Chooses one of three title states. Since && binds tighter than ||, the first branch runs
     * when forceGroup is false and either share-this-app is on or the conversation has no id and
     * was not opened from a listing. The second runs when forced, or when a real conversation has
     * more than one participant and at least one message. If neither branch matches, nothing is
     * posted and the previous title stays.
     */
    private void updateTitleForConversation(final ChatConversation conversation, final boolean forceGroup) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (!forceGroup && (isShareThisApp || conversation.getId() == null && !fromLdp)) {
            contactBar.setVisibility(View.VISIBLE);
            contactBar.showInitialState();
            // Agents and consumers get different share titles, but only while share-this-app is
            // on; otherwise the "new message" title is used.
            final int messageResource = AgentBranding.isAgent() ?
                    StringResources2.share_app_desc_title_agent : StringResources2.share_this_app_title;
            final int titleRes = isShareThisApp ? messageResource : StringResources2.new_message;
            NotificationEventBus.post(new ChatStatusEvent(titleRes));
        } else if (forceGroup || !conversation.isPlaceholderConversation()
                && conversation.getParticipants().size() > 1 && conversation.getMessages().size() > 0) {
            // Two participants means a one-to-one chat, so the contact bar is hidden and the other
            // person's name becomes the subtitle. Larger groups keep the bar visible in its group
            // state.
            if (conversation.getParticipants().size() == 2) {
                contactBar.setVisibility(View.GONE);

                final String participantStr = String.format("%s %s",
                        getString(StringResources2.with),
                        this.conversation.getConversationTitle(chatService.getCurrentUser()));

                final String title = getString(StringResources2.chat_title);
                final SpannableString titleSpan = new SpannableString(participantStr);
                // Italicises the first four characters of the prefix-plus-name string. For
                // example, if the prefix has three letters, the span covers the prefix and the
                // space after it.
                titleSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                NotificationEventBus.post(new ChatStatusEvent(title, titleSpan, false));
            } else {
                contactBar.setVisibility(View.VISIBLE);
                contactBar.showGroupState();
                final int titleRes = StringResources2.group_chat;
                NotificationEventBus.post(new ChatStatusEvent(titleRes, false));
            }
        }
    }

    private void loadAgent(final String agentId) {
        // Cancels any earlier lookup first, so only the most recent agent id can fill the banner.
        TaskUtils.cancelTask(agentLookupTask, true);
        agentLookupTask = new AgentBrandingPrefs(new AgentBrandingPrefs.Listener() {
            @Override
            public void onAgentError() {
                Toast.makeText(getActivity(), "ERROR FINDING AGENT", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAgentLoaded(final Agent agent) {
                final AppConfig config = AppConfig.getInstance();
                // A global config flag or the agent's own flag suppresses the banner. In that case
                // neither showAgentInfo nor the slide-in animation runs.
                if (config.isEnabled("mraDisableIdx") || agent.isIdxDisabled()) return;
                showAgentInfo(agent);
                animateAgentInfo(true);
            }
        });

        agentLookupTask.execute(agentId);
    }

    /**
     * Fills the recent-contacts list from ChatService. Tapping an entry makes it the current
     * conversation and builds a fresh message adapter.
     */
    private void setupRecentContacts(final Context context, final View root) {
        final ListView recentContactsList = root.findViewById(IdResources.recent_contacts_list_view);
        final ContactsListAdapter adapter = new ContactsListAdapter(
                context,
                chatService.getCurrentUser(),
                chatService.getRecentContacts());
        recentContactsList.setAdapter(adapter);
        recentContactsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must be assigned before createAdapter, because createAdapter reads the
                // conversation field rather than taking the conversation as a parameter.
                conversation = (ChatConversation) adapter.getItem(position);

                messageAdapter = createAdapter(context);
                messageList.setAdapter(messageAdapter);
                showConversation(conversation);
            }
        });
    }

    /**
     * Returns 0 before the adapter exists, so the scroll and bottom-pinning helpers can be called
     * safely during setup.
     */
    protected int getMessageCount() {
        return messageAdapter != null ? messageAdapter.getItemCount() : 0;
    }

    /**
     * @param conversation    conversation to show, or null for a new placeholder conversation
     * @param showInRecentBar whether the recent contacts state should be shown
     * @return ChatMessageFragment
     */
    public static ChatMessageFragment newInstance(ChatConversation conversation, boolean showInRecentBar) {
        return newInstance(conversation, showInRecentBar, false, false, null, null);
    }
    
    /**
     * Packs every option into the fragment arguments so they survive recreation. The keys written
     * here must match the ones read in onCreate and createContentView.
     */
    public static ChatMessageFragment newInstance(ChatConversation conversation, boolean showInRecentBar, boolean fromLdp, boolean isShareThisApp, String shareAppSource, ChatParticipant shareThisAppParticipant) {
        final ChatMessageFragment fragment = new ChatMessageFragment();
        final Bundle args = new Bundle();
        // A null conversation is replaced with an empty placeholder, so createContentView always
        // finds a conversation under "conversations".
        if (conversation == null) {
            // This is a placeholder conversation
            conversation = new ChatConversation();
            conversation.setIsPlaceHolderConversation(true);
        }

        args.putParcelable("conversations", conversation);
        args.putBoolean("showRecentContacts", showInRecentBar);
        args.putBoolean("fromLdp", fromLdp);
        args.putBoolean("isShareThisApp", isShareThisApp);
        args.putString("shareAppSource", shareAppSource);
        args.putParcelable("shareThisAppParticipant", shareThisAppParticipant);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Drops the pending property draft from the conversation and saves the result. It then removes
     * the adapter's last row, which is where addPropertyDraft and reloadConversation append the
     * draft message.
     */
    private void clearPendingPropertyDraft() {
        ChatConversation conversation = this.conversation;
        if (conversation != null && conversation.hasPendingPropertyDraft()) {
            conversation.removePendingPropertyDraft();
            chatService.saveConversation(conversation);

            // Guards against an empty adapter, where index -1 would be invalid.
            if (getMessageCount() > 0) {
                messageAdapter.removeAt(getMessageCount() - 1);
            }
        }
    }

    /**
     * Cancelling the dialog also clears the conversation ChatService tracks as active.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Clear the active conversation
        ChatService.getInstance().setActiveConversation(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because nearly every callback below uses the service.
        this.chatService = ChatService.getInstance();

        BaseApplication.isTabletDevice();

        // Only fromLdp is read at this point. The other arguments are read in createContentView,
        // where some of them depend on savedInstanceState.
        final Bundle args = getArguments();
        if (args != null) {
            this.fromLdp = args.getBoolean("fromLdp");
        }
    }

    /**
     * Starts a MessageSendTask for one message. Nothing happens unless both the conversation and
     * the message are non-null. The listener only records a review-prompt positive action; it does
     * not touch the list.
     */
    private void sendMessageTask(ChatConversation c, ChatMessage m) {
        if (c != null && m != null) {
            MessageSendTask task = new MessageSendTask(c, new MessageSendTask.Listener() {

                @Override
                public void onSent(boolean isSuccess, ChatMessage chatMessage, ChatConversation conversation) {
                    if (isSuccess) {
                        // Record a positive user action outside of onboarding
                        if (ChatMessageFragment.this.getClass() != OnBoardingFragment.class) {
                            // The exact-class check leaves out OnBoardingFragment instances, and
                            // the context check avoids work after the fragment has detached.
                            if (getContext() != null) {
                                ReviewPrefs.markPositiveActionTaken(ChatMessageFragment.this.getContext());
                            }
                        }
                    }
                }

            });
            task.execute(m);
        }
    }

    /**
     * Handles only DeepLink annotation events. A null annotation means the property cannot be
     * shown, so an alert appears; otherwise the listing details screen opens with the annotation
     * as an extra.
     */
    public void onEventMainThread(final AnnotationEvent event) {
        if (event.getType() == AnnotationEvent.Type.DeepLink) {
            if (event.getAnnotation() == null) {
                showAlertDialog("Property Unavailable", "We're sorry. We cannot show you more details on this property at this time.", false);
            } else {
                if (getActivity() != null) {
                    final HomeAnnotation annotation = event.getAnnotation();
                    final Intent intent = new Intent(getActivity(), ListingDetailsActivity.class);
                    intent.putExtra("com.aldevex.ANNOTATION", annotation);
                    // Request code 51 is what a result handler would need to match to recognise
                    // this launch.
                    startActivityForResult(intent, 51);
                }
            }
        }
    }

    /**
     * Shows the participants in the contact bar and refreshes the title. The bar is null-checked
     * because this can run before createContentView has found it.
     */
    protected void showConversation(ChatConversation conversation) {
        // Show the participants in the contact bar
        if (this.contactBar != null) {
            // The current user is passed so the bar can tell the local user apart from the other
            // participants.
            contactBar.setParticipants(conversation.getParticipants(), chatService.getCurrentUser());
            contactBar.setReadOnlyMode(conversation);
        }
        updateTitleForConversation(conversation, false);
    }

    @Override
    public int getLayoutId() {
        return StringResources2.chat_title;
    }

    @Override
    protected String getAnalyticsName() {
        return "chat";
    }

    /**
     * Backs the autocomplete dropdown with the participants matched by ChatContactSearch. Every
     * row reports id 0, and rows are recycled through convertView.
     */
    class ParticipantAdapter extends BaseAdapter {
        List<ChatParticipant> participants;

        public ParticipantAdapter(List<ChatParticipant> participants) {
            super();
            this.participants = participants;
        }

        @Override
        public int getCount() {
            return participants.size();
        }

        @Override
        public Object getItem(int location) {
            return participants.get(location);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns null once the fragment has no activity, because inflating a row needs one.
            if (getActivity() == null) return null;

            View view = convertView;
            if (view == null)
                view = LayoutInflater.from(getActivity()).inflate(LayoutResources.list_generic_item_two_lines, parent, false);


            ChatParticipant part = (ChatParticipant) getItem(position);
            if (part != null) {
                TextView text;
                text = view.findViewById(android.R.id.text1);
                if (text != null) {
                    text.setText(part.getDisplayName());
                }

                text = view.findViewById(android.R.id.text2);
                if (text != null) {
                    // The second line shows first and last name joined by a space and trimmed, so
                    // a missing last name leaves no trailing space.
                    text.setText((part.getFirstName() + " " + part.getLastName()).trim());
                }
            }
            return view;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole chat view. The conversation must be read from the arguments before
        // addPropertyDraft and createAdapter run, since both use the conversation field.
        rootView = inflater.inflate(LayoutResources.fragment_chat_message, container, false);

        // On a restored instance the three argument reads below are skipped, so isShareThisApp
        // stays false, shareAppSource stays null and showRecentContacts stays true.
        boolean showRecentContacts = true;
        final Bundle args = getArguments();
        final FragmentActivity activity = getActivity();
        if (args != null) {
            this.conversation = args.getParcelable("conversations");
            if (savedInstanceState == null) {
                isShareThisApp = args.getBoolean("isShareThisApp", false);
                shareAppSource = args.getString("shareAppSource");
                showRecentContacts = args.getBoolean("showRecentContacts", false);
            }
        }

        // Appends the draft message to the conversation before the adapter is created, so the
        // draft appears as the last row.
        addPropertyDraft();

        messageAdapter = createAdapter(activity);
        if (rootView != null) {
            layoutManager = createLayoutManager(activity);
            // With a draft pending, the list stacks from the end so the draft row at the bottom is
            // visible on first layout.
            if (this.conversation.hasPendingPropertyDraft()) {
                layoutManager.setStackFromEnd(true);
            }
            messageList = rootView.findViewById(IdResources.chat_message_list_view);
            messageList.setHasFixedSize(true);
            messageList.setItemAnimator(new DefaultItemAnimator());
            messageList.setLayoutManager(layoutManager);
            messageList.setAdapter(messageAdapter);
            // Handles two scroll behaviours: hiding the keyboard on a fling, and paging in older
            // messages when the user reaches the top.
            messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Remembers the previous state so a drag followed by settling can be told apart
                // from a settle that started on its own.
                private int previousScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    // hide the keyboard when a drag turns into a fling.
                    if (previousScrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        // A drag that turns into a fling (DRAGGING, then SETTLING) hides the soft
                        // keyboard. A slow drag that simply stops leaves the keyboard open.
                        SoftKeyboardPadding.hideKeyboard(recyclerView);
                    }

                    previousScrollState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Reaching the last row means the user has seen the newest message, so the
                    // new-message indicator slides away.
                    if (layoutManager.findLastVisibleItemPosition() == getMessageCount() - 1) {
                        setNewMessageIndicatorVisible(false);
                    }

                    // Post a task to load previous chat messages
                    if (getMessageCount() < conversation.getTotalMessages()
                            && layoutManager.findFirstVisibleItemPosition() < 1
                            && !TaskUtils.cancelTask(messagesLoadTask, false)) {

                        // The first child's top offset is captured so the list can be put back at
                        // the same pixel position after older messages are added above. For
                        // example, with 20 of 50 messages loaded and the user at the top, a load
                        // starts with count 20 and an offset such as -35.
                        final View firstItemView = recyclerView.getChildAt(0);
                        final int itemTop = firstItemView == null ? 0 : firstItemView.getTop();
                        messagesLoadTask = new ChatMessagesLoadTask(getMessageCount(), itemTop, 1, ChatMessageFragment.this);
                        messagesLoadTask.execute(conversation);
                    }
                }
            });
            // When the list is laid out again, it scrolls back to the last message if the input is
            // visible and the last message was the last fully visible row before the change.
            messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Keep the list at the bottom if the last message was visible before the layout change.
                    if (chatEditText.getVisibility() == View.VISIBLE && lastVisiblePosition == getMessageCount() - 1) {
                        scrollToBottom();
                    }
                }
            });

            // Must run after messageList is assigned, because tapping a recent contact sets a new
            // adapter on the list.
            setupRecentContacts(activity, rootView);

            chatEditText = rootView.findViewById(IdResources.chat_edit_text);
            if (chatEditText != null) {
                chatEditText.setChatEditTextListener(this);
                if (conversation != null) {
                    // Puts the input into draft mode when a property draft is waiting to be sent.
                    chatEditText.setPropertyDraftMode(conversation.hasPendingPropertyDraft());
                }
            }

            newMessageIndicator = rootView.findViewById(IdResources.new_message_indicator);
            newMessageIndicator.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping the indicator jumps to the newest message. onScrolled then hides the
                    // indicator once the last row is visible.
                    if (messageList != null) scrollToBottom();
                }
            });

            autocompleteList = rootView.findViewById(IdResources.autocomplete_contacts_list);
            if (autocompleteList != null) {
                autocompleteList.setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the participant from whatever adapter filterAutocomplete installed
                        // most recently.
                        final ChatParticipant part = (ChatParticipant) parent.getAdapter().getItem(position);
                        if (part != null) onParticipantSelected(part);
                        HsAnalytics.trackEvent("chat", "select contact", "from autocomplete list");
                    }
                });
            }

            contactBar = rootView.findViewById(IdResources.chat_contact_bar);
            // Registers this fragment for contact-bar callbacks such as onParticipantSelected,
            // onParticipantRemoved and onAddContact.
            contactBar.setContactBarListener(this);

            // This is the first title and contact-bar update. updateTitleForConversation returns
            // early if the fragment is not yet added.
            showConversation(this.conversation);
            // The new-conversation bar state is shown only for conversations the server has not
            // yet assigned an id.
            if (showRecentContacts) {
                if (conversation != null && conversation.getId() == null) {
                    contactBar.showNewConversationState();
                }
            }

            // When shown as an alert dialog, a placeholder conversation always shows the contact
            // bar so participants can be picked.
            if (isAlert() && conversation.isPlaceholderConversation()) {
                contactBar.setVisibility(View.VISIBLE);
            }

            // On restoration the parcelled conversation already holds its messages, so no load is
            // started.
            if (savedInstanceState != null && conversation != null) {
                Timber.d("Restoring state and conversation has " + conversation.getMessages().size() + " messages");
            } else if (conversation != null && !conversation.isPlaceholderConversation()
                    && !conversation.getParticipants().contains(ChatService.getLocalParticipant())
                    && (conversation.getId() != null || conversation.getParticipants().size() > 1)) {
                // Otherwise, messages load only for a real conversation that does not include the
                // local participant and that has an id or more than one participant.
                messagesLoadTask = new ChatMessagesLoadTask(getMessageCount(), false, true, this);
                messagesLoadTask.setRefreshing(false);
                // Runs on AsyncTask's thread pool rather than the default serial executor, so it
                // does not queue behind other AsyncTasks such as the agent lookup.
                messagesLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
            }

            // Found only now, so loadAgent's callbacks and animateAgentInfo null-check this field.
            agentInfoContainer = rootView.findViewById(IdResources.chat_message_agent_info_container);

            // Fills the input with the share text and shows the share description while the list
            // is empty.
            if (isShareThisApp)
                prefillShareMessage();
        }

        return rootView;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getPlainContainerId() {
        return IdResources.chat_message_container;
    }

    @Override
    public void filterAutocomplete(CharSequence filter) {
        // Filter the contact list
        if (TextUtils.isEmpty(filter)) {
            // An empty filter hides the dropdown. A null search result below leaves the dropdown's
            // visibility unchanged, while an empty list hides it.
            autocompleteList.setVisibility(View.GONE);
        } else {
            final List<ChatParticipant> list = ChatContactSearch.search(getActivity(), String.valueOf(filter), false);
            if (list != null) {
                if (list.size() > 0) {
                    autocompleteList.setVisibility(View.VISIBLE);
                    autocompleteList.setAdapter(new ParticipantAdapter(list));
                } else {
                    autocompleteList.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onParticipantSelected(ChatParticipant participant) {
        if (participant == null) return;
        /*
         * Create a new conversation with the selected participant, add the
         * current participants and clear existing messages from the collection.
         */
        final boolean isPlaceholder = conversation.isPlaceholderConversation();
        // Copies the participants into a new set so the previous conversation's set is not changed
        // when the selected person is added.
        final Set<ChatParticipant> participants = new HashSet<>(conversation.getParticipants());
        this.conversation = new ChatConversation();
        // Keeps the placeholder flag. reloadConversation relies on that flag to decide whether to
        // look for a stored conversation.
        this.conversation.setIsPlaceHolderConversation(isPlaceholder);
        this.conversation.setParticipants(participants);
        this.conversation.addParticipant(participant);
        contactBar.addParticipant(participant, chatService.getCurrentUser());
        // Clears the list and loads, or starts, the conversation for the new participant set.
        reloadConversation(this.conversation.getParticipants());
    }

    @Override
    public void onError(Exception ex) {
        // Authentication failures go to ChatService's handler when an activity is available. Any
        // other error, or an auth error after detaching, swaps the list and input for the error
        // view.
        if (ex instanceof ChatAuthenticationException && getActivity() != null) {
            ChatAuthenticationException authEx = (ChatAuthenticationException) ex;
            ChatService.handleAuthenticationError(getActivity(), authEx, true);
        } else {
            // Hide normal screen controls and show a generic error screen.
            rootView.findViewById(IdResources.error_view).setVisibility(View.VISIBLE);
            chatEditText.setVisibility(View.GONE);
            messageList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageClick(View v, int position) {
        // A negative position can arrive when a click lands on a row that is no longer bound.
        if (messageAdapter == null || position < 0) return;

        final ChatMessage chatMessage = messageAdapter.getMessage(position);
        if (chatMessage == null) return;

        // Taps on the image pager open the property rather than toggling the status line.
        final boolean selectedWebPager = v.getId() == IdResources.web_image_pager;

        // A message in status state 4 is re-sent when tapped. Any other state toggles the
        // message's status line, except for taps on the image pager.
        if (chatMessage.getStatusState() == 4) {
            chatMessage.resendMessage();
            messageAdapter.notifyItemChanged(position, "status_view_only_updates");
            sendMessageTask(conversation, chatMessage);
        } else if (!selectedWebPager) {
            // The "status_view_only_updates" payload lets the adapter rebind only the status part
            // of the row.
            chatMessage.setShowStatusMessage(!chatMessage.showStatusMessage());
            messageAdapter.notifyItemChanged(position, "status_view_only_updates");
        }

        // Opens the attached property through a deep link and shows a toast, since loading the
        // listing takes a moment.
        if (selectedWebPager && chatMessage.hasProperty() && getActivity() != null) {
            // open the property and let the user know it is loading
            final ChatProperty chatProperty = chatMessage.getProperty();
            final DeepLink deepLink = DeepLink.fromProperty(chatProperty);
            DeepLinkNavigator.navigate(deepLink);
            Toast.makeText(BaseApplication.requireInstance(), "Loading property data...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPropertyDraftRemoved() {
        clearPendingPropertyDraft();
    }

    @Override
    public void onSendMessage(CharSequence message, boolean checkContacts) {
        // Sends the typed message. A first message with checkContacts true is diverted into
        // contact verification instead, and onParticipantsVerified calls this method again with
        // checkContacts false once the server has confirmed the recipients.
        if (contactBar.isAddingFromContact()) {
            Timber.d("Adding participant from contact from bar");
        }
        // Verify participants before sending.
        if (!validateParticipants()) return;
        // Verification happens only when the conversation has no last message, so later messages
        // in a conversation skip it.
        if (checkContacts && conversation.getLastMessage() == null) {
            final List<ChatParticipant> participants = new ArrayList<>(conversation.getRecipients());

            boolean hasUnverified = false;
            // Stops at the first unverified recipient. One is enough to require the user-facing
            // dialog.
            for (ChatParticipant participant : participants) {
                if (participant.isVerified()) continue;
                hasUnverified = true;
                break;
            }

            if (hasUnverified) {
                final FragmentManager fragmentManager = getFragmentManager();
                final ContactVerificationDialog dialog = ContactVerificationDialog.newInstance(participants, this);
                FragmentNavigator.showDialog(fragmentManager, dialog);
            } else if (!TaskUtils.cancelTask(contactVerifyTask, false)) {
                // When every recipient is verified locally, server verification starts through
                // onParticipantsVerified(false), unless a verification task is already running.
                onParticipantsVerified(participants, false);
            }
            // Returns in every case: the actual send happens on the later call with checkContacts
            // false.
            return;
        }

        // Hides the share description, because the conversation is about to get its first visible
        // message.
        setShareDescriptionVisible(false);

        // Clear the input.
        chatEditText.setText("");

        ChatProperty property = conversation.getPendingPropertyDraft();
        // TextUtils.isEmpty checks only for zero length, so a message of spaces is still sent. An
        // empty message is sent only when a property draft is attached.
        if (property == null && (message == null || TextUtils.isEmpty(message.toString()))) {
            Timber.w("Message was empty, not sending it to the server.");
            return;
        } else if (property != null) {
            // The draft is being sent, so it is no longer pending.
            property.setDraftPending(false);
            // Removes the draft preview message, which is the conversation's last message, from
            // both the model and the adapter. The new message created below carries the property
            // in its place.
            final ChatMessage lastMessage = conversation.getLastMessage();
            conversation.removeMessage(lastMessage);
            messageAdapter.removeMessage(lastMessage);

            HsAnalytics.trackShare("chat", "share property", null, null, null,
                    chatService.getDraftAnnotation());
            HsAnalytics.track(AnalyticsEventFactory.createLdpSharedEvent("Connect LDP Shared",
                    chatService.getDraftAnnotation(), "shared_via", "chat"));
        }

        // The message is timestamped one second before the current time.
        Date date = new Date(Calendar.getInstance().getTimeInMillis() - 1000);

        ChatMessage sendMessage = new ChatMessage(chatService.getCurrentUser(), message.toString(), "", property,
                date, null);
        // Share-this-app messages are flagged and tracked. The "shared_via" entry is put into the
        // map only after the menu event has been tracked, so only the second event is sent with
        // it.
        if (isShareThisApp) {
            sendMessage.setIsShareAppMessage(true);
            String eventAction = AgentBranding.isAgent() ? "agent sharing" : "consumer sharing";
            final Map<String, String> params = new HashMap<> ();
            if (shareAppSource != null) {
                params.put("source", shareAppSource);
            }
            HsAnalytics.trackMenuEvent(AnalyticEvent.MENU___SEND_SHARE_THIS_APP, eventAction + " - chat", null, params);
            params.put("shared_via", "chat");
            HsAnalytics.track(AnalyticsEventFactory.createAppSharedEvent(
                    "Connect App Shared", chatService.getDraftAnnotation(), params));
        }

        // Besides setting the message's read state, markMessageRead starts the MessageSendTask
        // that actually delivers the message.
        markMessageRead(sendMessage);

        // Records whether this send turns a placeholder into a real conversation, so the contact
        // bar and title can be updated after the message is added.
        boolean isPlaceholderConversation = false;
        // Append the message to this conversation. If the current conversation
        // is a placeholder, it stops being one once the first message is sent.
        if (conversation.isPlaceholderConversation()) {
            conversation.setIsPlaceHolderConversation(false);
            Set<ChatParticipant> participants = conversation.getParticipants();
            // The placeholder participant is taken out of the set, so only real recipients remain
            // once the conversation is real.
            if (participants != null) participants.remove(ChatParticipant.getPlaceholderParticipant());
            isPlaceholderConversation = true;
        }

        // The message goes into the model, the stored conversation and the adapter, in that order,
        // before the list scrolls to it.
        conversation.addMessage(sendMessage);
        chatService.saveConversation(conversation);

        messageAdapter.addMessage(sendMessage);
        scrollToBottom();
        chatEditText.setPropertyDraftMode(false);

        // After the first message, the participants can no longer change. forceGroup true skips
        // the "new message" title branch.
        if (isPlaceholderConversation) {
            contactBar.setParticipants(conversation.getParticipants(), chatService.getCurrentUser());
            contactBar.setReadOnlyMode(true);
            updateTitleForConversation(conversation, true);
        }
    }

    protected void markMessageRead(ChatMessage message) {
        // Group conversations start new messages in status state 5 and one-to-one conversations in
        // state 0.
        message.setStatusState(conversation.isGroupConversation() ? 5 : 0);
        message.setHasBeenRead(true);
        sendMessageTask(conversation, message);
    }

    @Override
    public void onAddContact() {
        // Only posts an AddContact event with the current conversation. Subscribers on the bus
        // carry out the action.
        ChatContactEvent contactEvent = new ChatContactEvent(null, conversation, ChatContactEvent.EventType.AddContact, null);
        NotificationEventBus.post(contactEvent);
    }

    @Override
    public void onParticipantRemoved(String participantId) {
        // Finds the participant by id. If no participant matches, the set below keeps everyone.
        ChatParticipant removedParticipant = null;
        Set<ChatParticipant> originalParticipants = conversation.getParticipants();
        for (ChatParticipant participant : originalParticipants) {
            if (participant.getId().equals(participantId)) {
                removedParticipant = participant;
                break;
            }
        }

        // Builds a fresh set without the removed participant so the conversation's own set is left
        // unchanged.
        final Set<ChatParticipant> participants = new HashSet<>();
        participants.addAll(conversation.getParticipants());
        if (removedParticipant != null) participants.remove(removedParticipant);

        // Look up a stored conversation with the remaining participants, or
        // start a new one.
        final boolean isPlaceholder = conversation.isPlaceholderConversation();
        // A placeholder always gets a new conversation, even if a stored one matches. Otherwise a
        // stored conversation with the remaining participants is reused when one exists.
        conversation = chatService.findConversation(participants);
        if (isPlaceholder || conversation == null) {
            conversation = new ChatConversation();
            conversation.setParticipants(participants);
            conversation.setIsPlaceHolderConversation(isPlaceholder);
        }

        // reloadConversation repeats the lookup with the same rules before starting a load.
        reloadConversation(participants);
    }

    @Override
    public void onConversationLoaded(ChatConversation chatConversation,
                                     int previousItemOffset, int loadSize, boolean checkScrollToBottom) {
        // Called when a ChatMessagesLoadTask finishes. Unread messages are marked in the
        // background, and the adapter is refilled from the loaded conversation.
        Timber.d("Has unread messages? " + chatConversation.hasUnreadMessages() + " (" + chatConversation.getUnreadMessageCount() + ")");

        if (chatConversation.hasUnreadMessages()) {
            final UnreadMarkTask markTask = new UnreadMarkTask(new UnreadMarkTask.Listener() {
                @Override
                public void onMarked(ChatConversation chatConversation) {
                    // Mark everything read and let listeners know.
                    ChatService.getInstance().markAllRead();
                    // Once marking finishes, everything is marked read in the service and a
                    // ChatMessageEvent is posted so other screens can update their unread state.
                    NotificationEventBus.post(new ChatMessageEvent(true, chatConversation));
                }
            });
            markTask.execute(chatConversation);
        }

        setShareDescriptionVisible(false);

        // The adapter is cleared and refilled from the loaded conversation, not appended to, so
        // each load replaces every row.
        messageAdapter.clear();
        messageAdapter.addMessages(chatConversation.getMessages());

        int componentCount = getMessageCount();
        // For loads of zero or one item, the last index counts as visible so the layout-change
        // listener keeps the list pinned to the bottom.
        if (loadSize <= 1) lastVisiblePosition = componentCount - 1;

        // With 45 rows, loadSize 20 gives 25, loadSize 1 gives 44, and loadSize 0 also gives 44
        // because 0 is treated as 1.
        int scrollItem = componentCount - (loadSize == 0 ? 1 : loadSize);
        if (checkScrollToBottom) {
            // In this path the method returns early, so the position restore, title update, agent
            // lookup and conversation assignment below do not run.
            if (loadSize - 1 == layoutManager.findLastCompletelyVisibleItemPosition()) {
                // Keep the list scrolled to the most recent message if that
                // message is probably visible.
                scrollToBottom();
            } else if (layoutManager.findLastCompletelyVisibleItemPosition() < componentCount - 1) {
                // If the user has scrolled away from the bottom, show an
                // indicator instead of scrolling to the current message.
                setNewMessageIndicatorVisible(true);
            }
            // Ends the scroll-to-bottom path. Only the indicator or the bottom scroll has changed.
            return;
        }

        // Restore the position the user saw before the load; larger batches
        // use the adapter's offset.
        int itemOffset = loadSize > 1 ? messageAdapter.getItemOffset() : previousItemOffset;

        // Restores the position with the absolute value of the offset. Loads of more than one item
        // take the offset from the adapter; smaller loads use the offset captured in onScrolled.
        layoutManager.scrollToPositionWithOffset(scrollItem, Math.abs(itemOffset));

        // A placeholder keeps its current title, because it has no participants or messages for
        // the title logic to use yet.
        if (!chatConversation.isPlaceholderConversation()) {
            updateTitleForConversation(chatConversation, false);
        }

        // Offer the conversation's branded agent unless the user is an agent
        // or already has a branded agent.
        if (chatConversation.hasBrandedAgentId() && !AgentBranding.isAgent() && !AgentBranding.isAgentBranded()) {
            // Runs only for consumers with no branded agent who open a conversation that names
            // one.
            loadAgent(chatConversation.getBrandedAgentId());
        }

        // Replaced last, so the code above still reads the previous conversation where it uses
        // this.conversation.
        conversation = chatConversation;
    }

    protected void addPropertyDraft() {
        // Appends a draft message when the service holds a draft annotation. The draft therefore
        // sits after any messages already in the conversation.
        if (conversation != null) {
            HomeAnnotation propertyDraft = chatService.getDraftAnnotation();
            if (propertyDraft != null) {
                conversation.addMessage(ChatMessage.getPropertyDraftMessage(chatService.getCurrentUser(),
                        propertyDraft));
            }
        }
    }

    protected ChatMessageAdapter createAdapter(Context context) {
        // Reads the conversation field, so callers must set the field before creating an adapter.
        return new ChatMessageAdapter(context, conversation, this);
    }

    protected LinearLayoutManager createLayoutManager(Context context) {
        // Passes false, so ScrollOnLayoutManager's automatic bottom scrolling stays off and
        // scrolling is controlled by the listeners and onConversationLoaded.
        return new ScrollOnLayoutManager(context, false);
    }

    protected void setNewMessageIndicatorVisible(boolean visible) {
        if (newMessageIndicator != null) {
            // Visible moves the indicator up by its own height and hidden moves it down. For a
            // height of 120 px this means -120 or 120. Before the view is measured its height is
            // 0, so it does not move.
            float mod = visible ? -1.0f : 1.0f;
            newMessageIndicator.animate().translationY(mod * newMessageIndicator.getHeight());
        }
    }

    protected void setShareDescriptionVisible(boolean visible) {
        if (rootView != null) {
            // Quietly does nothing if the layout has no share description view.
            View shareDescView = rootView.findViewById(IdResources.share_this_app_description);
            if (shareDescView != null) {
                shareDescView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Slides the agent info container in or out.
     *
     * @param visible whether the agent info should be shown
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected void animateAgentInfo(final boolean visible) {
        // Animates the container's top margin rather than its translation, so the views laid out
        // around it move with it.
        if (agentInfoContainer == null) return;

        // Showing animates the margin to 0. Hiding animates it to the offset dimension, which
        // moves the container away.
        int marginTop = 0;
        if (!visible) {
            final Resources res = getResources();
            marginTop = res.getDimensionPixelSize(DimenRes.set_agent_info_offset_margin_height);
        }

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) agentInfoContainer.getLayoutParams();
        // Starts from the current margin, so an animation that runs before the previous one
        // finishes continues from wherever the margin is.
        ValueAnimator valueAnim = ValueAnimator.ofInt(params.topMargin, marginTop);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int margin = (Integer) animation.getAnimatedValue();
                params.topMargin = margin;
                agentInfoContainer.requestLayout();

                // While showing, each frame scrolls the list by the negative of the current margin
                // so the messages follow the banner's movement.
                if (messageList != null && visible) {
                    messageList.scrollBy(0, -margin);
                    messageList.requestLayout();
                }
            }
        });

        valueAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hidden at the end with INVISIBLE rather than GONE, so the container keeps its
                // layout space and the next show can animate its margin.
                if (!visible) agentInfoContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Made visible before the first frame, so the slide-in can be seen.
                if (visible) agentInfoContainer.setVisibility(View.VISIBLE);
            }
        });

        // The animation runs for 425 ms.
        valueAnim.setDuration(425);
        valueAnim.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records this conversation as the active one for push handling. onPause overwrites the
        // id.
        if (conversation != null) {
            // Mark this conversation as the active one.
            PushNotifications.setActiveConversationId(conversation.getId());
        }

        // Starts chat notifications and passes the conversation to push handling while the screen
        // is in front. onPause reverses each of these steps.
        ChatNotifier.getInstance().startNotifications();
        PushNotifications.updateConversationContext(getActivity(), this.conversation);
        PushNotifications.registerListener(this, false);
    }

    @Override
    public void showStatus(final String status) {
        // Posted to the list so it runs on the UI thread after any pending layout. It then shows
        // the status text and scrolls to position 0.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                if (messageAdapter != null) {
                    messageAdapter.setStatusText(status);
                    if (layoutManager != null) layoutManager.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the agent lookup so its callback cannot fill the banner after the screen has
        // left the foreground.
        TaskUtils.cancelTask(agentLookupTask, true);

        PushNotifications.unregisterListener(this, false);
        PushNotifications.setActiveConversationId("");
        ChatNotifier.getInstance().stopNotifications();
    }

    protected boolean validateParticipants() {
        // Shows an alert when the conversation's participants are invalid. It returns false even
        // when there is no activity to show the alert, so sending still stops.
        if (!conversation.hasValidParticipants()) {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(StringResources2.missing_participants_title);
                builder.setMessage(StringResources2.missing_participants_message);
                builder.setNeutralButton(StringResources2.ok, null);
                builder.show();
            }
            return false;
        }
        return true;
    }

    protected void showAgentInfo(final Agent agent) {
        // Needs both the container and an activity, because the text is read from the activity's
        // resources.
        if (agentInfoContainer == null || getActivity() == null) return;

        final WebImage webImage = agentInfoContainer.findViewById(IdResources.chat_message_agent_info_image);
        if (webImage != null) {
            // A missing photo URL becomes an empty string before it is passed to the image view.
            final String photoUrl = agent.getPhotoUrl() != null ? agent.getPhotoUrl() : "";
            webImage.setImageUrl(photoUrl);
        }

        String text = getActivity().getString(StringResources2.chat_message_set_as_agent);
        final String agentFirstName = agent.getFirstName();
        // With a first name, the button uses the "Set … as your agent" text built here instead of
        // the resource string.
        if (!TextUtils.isEmpty(agentFirstName)) {
            text = String.format("Set %s as your agent", agentFirstName);
        }

        final ProgressButton agentInfoText = agentInfoContainer
                .findViewById(IdResources.chat_message_agent_info_text);
        if (agentInfoText != null) {
            agentInfoText.setText(text);
            agentInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the button opens the branding prompt as an alert and hides the
                    // banner. Declining shows the banner again, while accepting only records an
                    // analytics event.
                    AgentBrandPromptFragment fragment = AgentBrandPromptFragment.newInstance(agent, new AgentBrandPromptFragment.BrandPromptListener() {
                        @Override
                        public void onDecline() {
                            animateAgentInfo(true);
                        }

                        @Override
                        public void onAccept() {
                            final String brandName = AgentBranding.getBrandName(agent);
                            HsAnalytics.trackBrandingEvent("agent branding", "set branded agent from chat",
                                    brandName, "AgentBrandingViaChat");
                        }
                    });
                    fragment.setAlert(true);
                    fragment.show(getFragmentManager(), AgentBrandPromptFragment.class.getSimpleName());
                    animateAgentInfo(false);
                }
            });
        }
    }

    @Override
    public void onDataChanged() {

        // Refreshes the adapter from its current data, for example after the verification status
        // row changes.
        if (messageAdapter != null) {
            messageAdapter.refresh();
        }
    }

    @Override
    public void onParticipantsVerified(final List<ChatParticipant> participants, boolean serverVerified) {
        // Shows the participants being verified in the contact bar straight away. When the server
        // has already verified them, their data is updated and the stored message is sent.
        // Otherwise they are checked with ContactVerificationTask and the user confirms them in a
        // dialog.
        contactBar.setParticipants(new HashSet<>(participants), ChatService.getInstance().getCurrentUser());
        contactBar.setReadOnlyMode(conversation);

        // Once the server has verified the contacts, update the participants
        // and send the drafted message. Otherwise verify them first and let
        // the user confirm them in a dialog.
        if (serverVerified) {
            conversation.updateParticipants(participants);
            // Calls onSendMessage again with checkContacts false, so the verification step is
            // skipped and the text in the input is sent.
            onSendMessage(chatEditText.getMessage(), false);
        } else {
            // Show a status message while the contacts are verified.
            layoutManager.setStackFromEnd(true);

            // Stacks from the end and shows a status row while the server lookup runs.
            final String message = getStringOrNull(StringResources2.verifying_names);
            showStatus(message);

            contactVerifyTask = new ContactVerificationTask(participants, new ContactVerificationTask.Listener() {
                @Override
                public void onVerified(List<ContactVerification> verifications) {
                    onDataChanged();
                    // Stacking from the end is kept only when a draft must stay visible at the
                    // bottom.
                    if (!conversation.hasPendingPropertyDraft()) {
                        layoutManager.setStackFromEnd(false);
                    }
                    // show a dialog for the user to verify (or cancel)
                    ContactVerificationDialog dialog = ContactVerificationDialog.newServerInstance(participants, verifications, ChatMessageFragment.this);
                    // The server-backed dialog is shown from this callback, after the dismissal
                    // below has already run, so the dismissal does not close it.
                    FragmentNavigator.showDialog(getFragmentManager(), dialog);
                }
            });
            contactVerifyTask.execute();
        }

        // Runs right after the branch above and closes any verification dialog that is still open,
        // usually the one that triggered this callback.
        final ContactVerificationDialog dialog = (ContactVerificationDialog) FragmentNavigator.findFragment(getFragmentManager(), ContactVerificationDialog.TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void reloadConversation(Set<ChatParticipant> participants) {
        // Cancels any running load first, so a late result for the old participants cannot
        // overwrite the new conversation.
        TaskUtils.cancelTask(messagesLoadTask, true);

        messageAdapter.clear();
        // Swapping in the same adapter with removeAndRecycleExistingViews true recycles the old
        // rows straight away.
        messageList.swapAdapter(messageAdapter, true);
        // Clears the messages held by the outgoing conversation object before the field is
        // replaced.
        conversation.clearMessages();

        // Reuse a stored conversation unless this is a placeholder or an app
        // share with more than two participants.
        ChatConversation existingConversation = (isShareThisApp && participants.size() > 2) ||
                conversation.isPlaceholderConversation() ? null : chatService.findConversation(participants);
        // A placeholder conversation, or a share to more than two participants, always gets a new
        // placeholder. Otherwise a stored conversation with these participants is reused when one
        // exists.
        if (existingConversation == null) {
            // Otherwise start a new placeholder conversation.
            conversation = ChatConversation.getNewConversationPlaceholder();
            conversation.setParticipants(participants);
        } else {
            conversation = existingConversation;
        }

        if (isShareThisApp) {
            // In share mode, the share description shows only when no stored conversation exists
            // yet.
            setShareDescriptionVisible(existingConversation == null);
        }
        // Re-add the pending property draft, if any.
        final HomeAnnotation annotation = chatService.getDraftAnnotation();
        if (annotation != null) {
            // The draft is appended twice, once to the model and once to the adapter, as two
            // separately created message objects.
            conversation.addMessage(ChatMessage.getPropertyDraftMessage(chatService.getCurrentUser(),
                    annotation));
            messageAdapter.addMessage(ChatMessage.getPropertyDraftMessage(chatService.getCurrentUser(),
                    annotation));
        }

        messagesLoadTask = new ChatMessagesLoadTask(getMessageCount(), false, false, this);
        // The load is marked as refreshing and always gets this listener, so its result lands in
        // onConversationLoaded.
        messagesLoadTask.setRefreshing(true);
        messagesLoadTask.execute(conversation);
    }

    @Override
    public void focusInput() {
        // Move focus to the root view and hide the keyboard.
        if (rootView != null) {
            // Moves focus to the root so the input loses it, then hides the keyboard.
            rootView.requestFocus();
            SoftKeyboardPadding.hideKeyboard(rootView);
        }
    }

    protected void onMessageSent(boolean isSuccess, ChatMessage chatMessage) {
        // Share mode stays on after a failed send and turns off after a successful one.
        if (isShareThisApp) isShareThisApp = !isSuccess;
        // A new conversation takes its id from the first successful message and is saved so later
        // lookups find it.
        if (isSuccess && chatMessage != null && conversation != null && conversation.getId() == null) {
            conversation.setId(chatMessage.getConversationId());
            chatService.saveConversation(conversation);
        }
        updateTitleForConversation(conversation, false);
        // Replaces the adapter's copy of the message so its status row shows the send result.
        messageAdapter.updateMessage(chatMessage);
    }

    protected void prefillShareMessage() {
        // Shows the share description only while the list is empty.
        setShareDescriptionVisible(getMessageCount() == 0);
        if (chatEditText != null && getActivity() != null) {
            // The stored full name is used when present; otherwise the current user's display name
            // is used.
            String fullName = BaseApplication.getAppPreferences().getString("fullName", chatService.getCurrentUser().getDisplayName());
            if (fullName != null) {
                String shareMessage = getActivity().getResources().getString(
                        StringResources2.share_app_pre_fill_message);
                String agencyName = AppConfig.getInstance().getString("AgencyName");
                if (agencyName == null) agencyName = getString(StringResources2.homespotter);
                // The template is formatted with the sender's name first and the agency name
                // second. The agency name comes from AppConfig, or from a string resource if the
                // config has none.
                String message = String.format(shareMessage, fullName, agencyName);
                chatEditText.setText(message);
            }
        }
    }

    protected void scrollToBottom() {
        // Does nothing on an empty list, where index -1 would be invalid.
        if (getMessageCount() > 0) messageList.scrollToPosition(getMessageCount() - 1);
    }

    public void onEventMainThread(final ChatMessageEvent event) {
        // Handles send acknowledgements and update notices posted on the event bus.
        Timber.d("ChatMessageEvent was received in ChatMessageFragment");

        // Restarts notifications for any event that was not cancelled.
        if (!event.isCancelled()) {
            ChatNotifier.getInstance().stopNotifications();
            ChatNotifier.getInstance().startNotifications();
        }
        // Continues only for updates, unacknowledged events or cancelled events. An acknowledged,
        // non-update, non-cancelled event stops here.
        if (!(event.isUpdate() || !event.isAcknowledged() || event.isCancelled())) return;
        // Events are ignored while the conversation is still a placeholder.
        if (conversation != null && conversation.isPlaceholderConversation()) return;

        if (!event.isCancelled() && !event.isUpdate()) {
            // A successful share-this-app message to more than one recipient closes the host
            // activity with a result asking for the conversation list to be reloaded. Every other
            // send result goes to onMessageSent.
            if (isShareThisApp && event.getMessage() != null && event.getConversation().getRecipients().size() > 1 &&
                    event.isSuccess()) {
                if (getActivity() != null) {
                    final Intent intent = new Intent();
                    intent.putExtra("loadConversationList", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else {
                onMessageSent(event.isSuccess(), event.getMessage());
            }
        } else {
            Timber.d("ChatMessageEvent is an update");
            // Reload the conversation's messages unless a load is already running.
            if (conversation != null && !TextUtils.isEmpty(conversation.getId())
                    && !TaskUtils.cancelTask(messagesLoadTask, false)) {
                // Updates reload after a delay of 1000 ms, while cancelled events reload at once.
                // A reload starts only for a conversation with an id and when no load is running.
                final int delay = event.isCancelled() ? 0 : 1000;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The load is created when the delayed runnable runs, so it uses the
                        // message count and conversation at that moment.
                        messagesLoadTask = new ChatMessagesLoadTask(getMessageCount(), true, false, ChatMessageFragment.this);
                        messagesLoadTask.execute(conversation);
                    }
                }, delay);
            }
        }
    }

    class ScrollOnLayoutManager extends LinearLayoutManager {
        /**
         * When true, the list scrolls to the bottom after items are added or updated and after
         * each measure pass.
         */
        private boolean scrollOnLayout;

        public ScrollOnLayoutManager(Context context, boolean scroll) {
            super(context);
            this.scrollOnLayout = scroll;
        }

        @Override
        public void onItemsAdded(RecyclerView view, int position, int width) {
            super.onItemsAdded(view, position, width);
            // This and the other hooks call the fragment's scrollToBottom, so they depend on
            // messageList having been set.
            if (scrollOnLayout) scrollToBottom();
        }

        @Override
        public void onItemsUpdated(RecyclerView view, int position, int height) {
            super.onItemsUpdated(view, position, height);
            if (scrollOnLayout) scrollToBottom();
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            if (scrollOnLayout) scrollToBottom();
        }
    }
}
