/*
 * Shows the user's chat conversations in a list that can be refreshed, swiped to delete with undo,
 * or cleared in a multi-select delete mode. Loading runs through ConversationLoadTask, which
 * fetches from the chat server when requiresServerUpdate is set and otherwise reads ChatService's
 * cache. The task's result drives which of the progress, error, empty and list views is faded in,
 * and a ChatListEvent posted on NotificationEventBus reports the outcome. Deletions go to
 * ChatManager on a background task and are followed by a fresh load. Saved-state keys carry the
 * selection, list presence and temporary-conversation flag across recreation.
 */
package com.aldevex.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.aldevex.BaseApplication;
import com.aldevex.BoolResources;
import com.aldevex.ColorResources;
import com.aldevex.DrawableResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.PluralResources;
import com.aldevex.StringResources2;
import com.aldevex.adapters.swipe.SwipeDeleteCallback;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatManager;
import com.aldevex.chat.ChatNotifier;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.adapters.ConversationAdapter;
import com.aldevex.chat.events.ChatListEvent;
import com.aldevex.chat.events.ChatMessageEvent;
import com.aldevex.chat.exceptions.ChatAuthenticationException;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.push.PushNotifications;
import com.aldevex.config.AppConfig;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.SoftKeyboardPadding;

import java.util.List;

import timber.log.Timber;

public class ChatListFragment extends BaseDialogFragment implements ConversationAdapter.ConversationAdapterListener {
    public static final String TAG = ChatListFragment.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate and createContentView.
     */
    private static final String KEY_SELECTED_CONVERSATION = "selectedConversation";
    private static final String KEY_LOAD_CONVERSATION_LIST = "loadConversationList";
    private static final String KEY_HAS_CONVERSATION_LIST = "hasConversationList";
    private static final String KEY_HAS_TEMPORARY_CONVERSATION = "hasTemporaryConversation";

    protected ConversationAdapter adapter;
    protected View rootView;
    protected RecyclerView recyclerView;

    /**
     * Starts from a boolean resource; while true the next load goes to the server, and a
     * successful server load sets it false so later loads read the cache.
     */
    protected boolean requiresServerUpdate = BaseApplication.getAppResources().getBoolean(BoolResources.chat_server_enabled);

    /**
     * The load in progress, if any; each new load first passes the old one to
     * TaskUtils.checkRunning, and onPostExecute clears the field.
     */
    protected ConversationLoadTask loadTask;
    /**
     * Set by onCreate on recreation, consumed once by createContentView to restore view visibility
     * without waiting for a load.
     */
    protected boolean restoreState;
    /**
     * Fixed in onCreate; landscape enables first-item selection, selected-row refresh and
     * selectConversation, and portrait alone allows the empty view.
     */
    protected boolean isPortrait;
    /**
     * Becomes true once notifySelected has applied the "conversationId" argument, so that id is
     * honoured only by the first load that finds it.
     */
    protected boolean conversationSelected;

    /**
     * Stores the id under "conversationId", the key getSelectedConversationId reads after a load.
     */
    public static ChatListFragment newInstance(String conversationId) {
        ChatListFragment fragment = new ChatListFragment();

        Bundle args = new Bundle();
        args.putString("conversationId", conversationId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All later lookups search inside rootView, so every visibility helper does nothing until
        // this view exists.
        rootView = inflater.inflate(LayoutResources.fragment_chat_list, container, false);
        if (rootView == null) {
            return null;
        }
        View emptyView = rootView.findViewById(IdResources.empty_list_view);
        if (emptyView != null) {
            TextView titleView = (TextView) emptyView.findViewById(IdResources.empty_list_title);
            TextView textView = (TextView) emptyView.findViewById(IdResources.empty_list_text);
            // With the "mraDisableIdx" config flag on, the empty view shows alternate texts and
            // setNewConversationButtonVisible always hides the compose button.
            if (AppConfig.getInstance().getBoolean("mraDisableIdx")) {
                titleView.setText(StringResources2.no_conversations_title_no_idx);
                textView.setText(StringResources2.no_conversations_text_no_idx);
            }
        }

        View errorView = rootView.findViewById(IdResources.error_retry_view);
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry starts a non-refresh load, so onPreExecute schedules the delayed
                    // progress display.
                    TaskUtils.checkRunning(loadTask, true);
                    loadTask = new ConversationLoadTask(false);
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(IdResources.swipe_refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh forces a server fetch and a refresh load, which skips the
                    // delayed progress view because the refresh spinner is already shown.
                    requiresServerUpdate = true;
                    loadConversations(true);
                }
            });
        }

        recyclerView = (RecyclerView) rootView.findViewById(IdResources.chat_conversation_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter was built in onCreate, which runs before this method, so the list is bound
        // to existing data straight away.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Only left swipes are handled; the swiped row is removed and handed to the undo snackbar
        // rather than deleted at once.
        SwipeDeleteCallback callback = new SwipeDeleteCallback(0, ItemTouchHelper.LEFT, ColorResources.primary_color_dark, DrawableResources.icv_delete_white_24dp, new SwipeDeleteCallback.SwipeDeleteListener() {
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                showDeleteUndoSnackbar(viewHolder);
            }
        });

        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        FloatingActionButton cancelDeleteButton = (FloatingActionButton) rootView.findViewById(IdResources.btn_delete_cancel);
        if (cancelDeleteButton != null) {
            cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.finishDeleteMode(false);
                    }
                }
            });
        }

        FloatingActionButton confirmDeleteButton = (FloatingActionButton) rootView.findViewById(IdResources.btn_delete_confirm);
        if (confirmDeleteButton != null) {
            confirmDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked conversations are deleted on the server before delete mode ends, and
                    // updateEmptyState then shows the empty view if nothing is left.
                    if (adapter != null) {
                        deleteConversations(adapter.getMarkedConversations());
                        adapter.finishDeleteMode(true);
                        updateEmptyState();
                    }
                }
            });
        }

        FloatingActionButton newConversationButton = (FloatingActionButton) rootView.findViewById(IdResources.btn_new_conversation);
        if (newConversationButton != null) {
            newConversationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ChatListEvent with a null conversation and false asks listeners to open a
                    // new conversation.
                    NotificationEventBus.post(new ChatListEvent(null, false));
                    HsAnalytics.trackEvent("chat", "compose chat", "from conversation list");
                }
            });
        }

        // On recreation the list is already in the adapter, so views are set from its contents and
        // the flag is cleared so a later view creation waits for a load.
        if (restoreState) {
            setEmptyListVisible(!hasConversations());
            setErrorRetryVisible(false);
            setProgressVisible(false);
            setSwipeRefreshVisible(hasConversations());
            setNewConversationButtonVisible(true);

            setRestoreState(false);
        }

        if (savedInstanceState != null) {
            // Example: recreated with zero conversations outside alert mode shows the empty view
            // and hides the refresh layout.
            if (!hasConversations() && !isAlert()) {
                setEmptyListVisible(true);
                setSwipeRefreshVisible(false);
            }
        }

        // This key is saved as true only when the list was empty and a load was still running at
        // save time, so the interrupted load is restarted here.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_LOAD_CONVERSATION_LIST, false)) {
            loadConversations(false);
        }

        return this.rootView;
    }

    /**
     * afterRefresh is only logged; the whole adapter is redrawn either way.
     */
    public void updateList(boolean afterRefresh) {
        Timber.d("updateList(" + afterRefresh + ")");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getPlainContainerId() {
        return IdResources.chat_list_container;
    }

    @Override
    public int getLayoutId() {
        return StringResources2.chat_title;
    }

    @Override
    public void onDeleteModeChanged(boolean active, int selectedCount) {
        if (recyclerView != null) {
            // The recycler view's tag holds the delete-mode state as a Boolean.
            recyclerView.setTag(active);
        }

        FloatingActionButton confirmDeleteButton = (FloatingActionButton) rootView.findViewById(IdResources.btn_delete_confirm);

        if (confirmDeleteButton != null) {
            if (active) {
                confirmDeleteButton.show();
            } else {
                confirmDeleteButton.hide();
            }
        }

        animateDeleteButtons(active);

        View refreshLayout = rootView.findViewById(IdResources.swipe_refresh_layout);
        if (refreshLayout != null) {
            // Pull-to-refresh is disabled during delete mode so a reload cannot replace the list
            // while rows are marked.
            refreshLayout.setEnabled(!active);
        }

        // Example: leaving delete mode with 3 removed fetches the plural string for quantity 3,
        // formats it with 3, and shows it in a long snackbar.
        if (!active && selectedCount > 0) {
            CharSequence deletedSequence = toWhiteText(BaseApplication.getAppResources().getQuantityString(PluralResources.conversation_deleted, selectedCount, selectedCount));
            Snackbar.make(rootView, deletedSequence, Snackbar.LENGTH_LONG).show();
            updateEmptyState();
        }
    }

    /**
     * Turns the compose button into the cancel button and back with a rotation and a visibility
     * swap.
     */
    private void animateDeleteButtons(final boolean showDelete) {
        final View newConversationButton = rootView.findViewById(IdResources.btn_new_conversation);
        final View cancelDeleteButton = rootView.findViewById(IdResources.btn_delete_cancel);

        if (newConversationButton == null || cancelDeleteButton == null) {
            return;
        }

        // Entering delete mode rotates 0 to 225 degrees over 300 ms; leaving rotates 225 back to
        // 0.
        float rotationDegrees = showDelete ? 225f : 0f;
        float startDegrees = showDelete ? 0f : 225f;
        ObjectAnimator va = ObjectAnimator.ofFloat(newConversationButton, "rotation", startDegrees, rotationDegrees);
        va.setDuration(300);

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When leaving delete mode the compose button reappears as the animation starts,
                // so it is visible for the whole reverse rotation.
                if (showDelete) {
                    //nothing
                } else {
                    newConversationButton.setVisibility(View.VISIBLE);
                    cancelDeleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When entering delete mode the swap waits for the rotation to finish, so the
                // compose button is seen turning before the cancel button replaces it.
                if (showDelete) {
                    newConversationButton.setVisibility(View.GONE);
                    cancelDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    //nothing
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }

    public void clearConversations() {
        if (adapter != null) {
            adapter.clear();
            // Scrolling to the top after clearing keeps the next list from opening at an old
            // scroll offset.
            recyclerView.scrollToPosition(0);
        }
    }

    protected void setEmptyListVisible(boolean isVisible) {
        if (rootView != null) {
            View emptyView = rootView.findViewById(IdResources.empty_list_view);
            if (emptyView != null) {
                // The empty view is shown only in portrait; in landscape a true request still
                // fades it out.
                isVisible = isVisible && isPortrait;
                fadeView(emptyView, isVisible);
            }
        }
    }

    protected void setErrorRetryVisible(boolean isVisible) {
        if (rootView != null) {
            View errorView = rootView.findViewById(IdResources.error_retry_view);
            if (errorView != null) {
                fadeView(errorView, isVisible);
            }
        }
    }

    public void setSwipeRefreshVisible(boolean isVisible) {
        if (rootView != null) {
            View swipeRefreshLayout = rootView.findViewById(IdResources.swipe_refresh_layout);
            if (swipeRefreshLayout != null) {
                fadeView(swipeRefreshLayout, isVisible);
            }
        }
    }

    protected void setProgressVisible(boolean isVisible) {
        if (rootView != null) {
            View progressView = rootView.findViewById(android.R.id.progress);
            if (progressView != null) {
                fadeView(progressView, isVisible);
            }

            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(IdResources.swipe_refresh_layout);
            if (swipeRefreshLayout != null) {
                // Any change to the progress view also stops the pull-to-refresh spinner, so a
                // finished refresh load never leaves it spinning.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    protected CharSequence toWhiteText(CharSequence text) {
        // Wraps the text in a white font tag and parses it as HTML, giving the snackbar messages
        // white text.
        return Html.fromHtml("<font color=\"#ffffff\">" + text + "</font>");
    }

    protected void setNewConversationButtonVisible(boolean isVisible) {
        if (rootView != null) {
            FloatingActionButton button = (FloatingActionButton) rootView.findViewById(IdResources.btn_new_conversation);
            if (button != null) {
                if (AppConfig.getInstance().getBoolean("mraDisableIdx")) {
                    button.hide();
                    return;
                }

                if (isVisible) {
                    button.show();
                } else {
                    button.hide();
                }
            }
        }
    }

    /**
     * Fades over 275 ms and changes visibility at the edges: VISIBLE before fading in, GONE after
     * fading out, so a hidden view takes no layout space.
     */
    private void fadeView(final View view, final boolean fadeIn) {
        view.animate().alpha(fadeIn ? 1f : 0f).setDuration(275).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (fadeIn) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!fadeIn) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    public boolean hasConversations() {
        // A missing adapter counts as having no conversations.
        return adapter != null && adapter.getConversations().size() > 0;
    }

    public boolean isSelectionActive() {
        return (adapter != null && adapter.hasSelectedConversation());
    }

    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getAnalyticsName() != null && getActivity() != null) {
            HsAnalytics.trackScreenView(getActivity(), getAnalyticsName());
        }
    }

    @Override
    public boolean onBackPressed() {
        if (rootView == null) {
            return false;
        }

        View confirmDeleteButton = rootView.findViewById(IdResources.btn_delete_confirm);
        if (confirmDeleteButton != null && confirmDeleteButton.getVisibility() == View.VISIBLE) {
            // Passing 0 as the count updates buttons and refresh state without showing the
            // deletion snackbar.
            onDeleteModeChanged(false, 0);
            if (adapter != null) {
                adapter.finishDeleteMode(false);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog clears the active conversation in ChatService.
        ChatService.getInstance().setActiveConversation(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("onCreate() was called: " + (savedInstanceState != null));

        String selectedId = null;
        boolean hasTemporaryConversation = false;

        if (savedInstanceState != null) {
            selectedId = savedInstanceState.getString(KEY_SELECTED_CONVERSATION);
            // Example: saved with a non-empty list gives false here, so the restored fragment
            // reads the cache instead of calling the server.
            requiresServerUpdate = !savedInstanceState.getBoolean(KEY_HAS_CONVERSATION_LIST, false);
            restoreState = true;

            hasTemporaryConversation = savedInstanceState.getBoolean(KEY_HAS_TEMPORARY_CONVERSATION, false);

            Timber.d("Requires Server Update? " + requiresServerUpdate);
        }

        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The adapter flag is true only in landscape outside alert mode, the case where
        // shouldSelectFirst can also pick a row.
        adapter = new ConversationAdapter(getActivity(), !isPortrait && !isAlert(), this);
        // The restored selection id is handed to the adapter before any load.
        adapter.setSelectedConversationId(selectedId);
        adapter.setHasTemporaryConversation(hasTemporaryConversation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load task is passed to TaskUtils.checkRunning with true when the fragment is
        // destroyed.
        TaskUtils.checkRunning(loadTask, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A temporary conversation does not outlive the dialog.
        removeTemporaryConversation();
    }

    @SuppressWarnings("unused")
    public void onEvent(ChatMessageEvent event) {
        Timber.d("ChatMessageEvent: " + event.isSuccessful() + " " + event.isNewConversation() + " " + event.isConversationDeleted());

        // While a temporary conversation is in the list, message events are ignored.
        if (adapter != null && adapter.hasTemporaryConversation()) {
            return;
        }

        // A successful new or deleted conversation makes the server copy authoritative, so a
        // refresh load with a server fetch replaces the list.
        if (event.isSuccessful() && (event.isNewConversation() || event.isConversationDeleted())) {
            requiresServerUpdate = true;
            TaskUtils.checkRunning(loadTask, true);
            loadTask = new ConversationLoadTask(true);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (event.isConversationUpdate()) {
            // Update events either refresh the selected row after a read, drop the temporary
            // conversation, or add the updated conversation and scroll to its row at the top.
            if (event.isMarkedRead()) {
                Timber.d("Updating conversation after it was marked as read");
                adapter.refreshSelectedConversation();
            } else if (adapter.hasTemporaryConversation()) {
                adapter.removeTemporaryConversation();
                adapter.notifyDataSetChanged();
            } else if (event.getConversation() != null) {
                adapter.refreshSelectedConversation();
                adapter.addConversation(event.getConversation());
                recyclerView.getLayoutManager().scrollToPosition(0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so push handling for this fragment is active
        // only while it is resumed.
        PushNotifications.unregister(this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        SoftKeyboardPadding.hideKeyboard(getView());

        PushNotifications.register(this, true);

        if (adapter != null && getActivity() != null &&
                PushNotifications.hasNotifications(adapter.getConversations())) {
            // Notifications belonging to listed conversations are cleared when the list comes to
            // the foreground.
            PushNotifications.clearNotifications(getActivity(), adapter.getConversations());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Timber.d("onSaveInstanceState() was called");

        ChatConversation selectedConversation = adapter.getSelectedConversation();
        if (selectedConversation != null) {
            outState.putString(KEY_SELECTED_CONVERSATION, selectedConversation.getId());
        }
        // True when the adapter has at least one item; onCreate inverts it into
        // requiresServerUpdate.
        outState.putBoolean(KEY_HAS_CONVERSATION_LIST, !(adapter == null || adapter.getItemCount() <= 0));
        outState.putBoolean(KEY_HAS_TEMPORARY_CONVERSATION, adapter != null && adapter.hasTemporaryConversation());

        if (!hasConversations()) {
            // Only written when the list is empty, recording whether a load was in progress so
            // createContentView can restart it.
            outState.putBoolean(KEY_LOAD_CONVERSATION_LIST, TaskUtils.checkRunning(loadTask, false));
        }
    }

    /**
     * A non-refresh load, so the progress view may appear after the 250 ms delay.
     */
    public void reloadConversations() {
        loadConversations(false);
    }

    public void loadConversations(boolean updateSelection) {
        TaskUtils.checkRunning(loadTask, true);
        loadTask = new ConversationLoadTask(updateSelection);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void handleAuthError(ChatAuthenticationException authException) {
        // Authentication errors are passed on only while the fragment has a view and an activity.
        if (getView() == null) {
            return;
        }

        if (getActivity() != null) {
            ChatService.handleAuthenticationException(getActivity(), authException, true);
        }
    }

    /**
     * Acts only on an empty adapter: portrait shows the empty view, landscape keeps the refresh
     * layout, and a ChatListEvent reports a loaded but empty list.
     */
    protected void updateEmptyState() {
        boolean hasConvs = adapter.getItemCount() > 0;
        if (!hasConvs) {
            setSwipeRefreshVisible(!isPortrait);
            setEmptyListVisible(isPortrait);
            NotificationEventBus.post(new ChatListEvent(true, false));
        }
    }

    protected void showConversation(ChatConversation conversation) {
        // Used after undo; with at least one item the list is shown again and listeners receive
        // the restored conversation.
        if (adapter.getItemCount() > 0) {
            setSwipeRefreshVisible(true);
            setEmptyListVisible(false);
            NotificationEventBus.post(new ChatListEvent(true, true, conversation));
        }
    }

    protected void showDeleteUndoSnackbar(RecyclerView.ViewHolder viewHolder) {
        if (adapter == null) {
            return;
        }
        final Resources resources = BaseApplication.getAppResources();
        CharSequence deletedSequence = toWhiteText(resources.getText(StringResources2.conversation_deleted));
        // Position and conversation are read before removal so undo can put the same conversation
        // back at the same index.
        final int pos = viewHolder.getAdapterPosition();
        final ChatConversation conversation = adapter.getConversations().get(pos);

        final Snackbar snackbar = Snackbar.make(rootView, deletedSequence, Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Only consecutive, manual, swipe and timeout dismissals commit the server delete.
                // Pressing undo clears this callback first, so the action dismissal can never
                // delete.
                if (event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE ||
                        event == Snackbar.Callback.DISMISS_EVENT_MANUAL ||
                        event == Snackbar.Callback.DISMISS_EVENT_SWIPE ||
                        event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    deleteConversations(conversation);
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                // Runs once the snackbar is visible, by which time the row has been removed, so
                // deleting the last row shows the empty state.
                updateEmptyState();
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), ColorResources.primary_color));
        snackbar.setAction(StringResources2.undo_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remove our callback so other delete doesn't happen
                snackbar.setCallback(null);

                if (adapter != null) {
                    // Restoring only touches the adapter; the server delete never ran because the
                    // callback was cleared above.
                    adapter.restoreConversation(conversation, pos);
                }

                showConversation(conversation);

                // A restore to the first row scrolls to it, since the inserted item may sit above
                // the visible area.
                if (recyclerView != null && pos == 0) {
                    recyclerView.smoothScrollToPosition(0);
                }

                CharSequence restoredSequence = toWhiteText(resources.getText(StringResources2.conversation_restored));
                Snackbar.make(rootView, restoredSequence, Snackbar.LENGTH_SHORT).show();
            }
        });

        snackbar.show();

        // The row disappears immediately while the server delete waits for the snackbar to be
        // dismissed.
        adapter.removeConversation(conversation);
    }

    public void removeTemporaryConversation() {
        if (adapter != null && adapter.hasTemporaryConversation()) {
            adapter.removeTemporaryConversation();

            // Once the temporary row is gone, the empty view and list visibility follow whether
            // any real conversations remain.
            setEmptyListVisible(!hasConversations());
            setSwipeRefreshVisible(hasConversations());
        }
    }

    public void setServerUpdateRequired(boolean required) {
        requiresServerUpdate = required;
    }

    public void selectConversation(ChatConversation conversation) {
        // Selection is applied to the adapter only in landscape.
        if (!isPortrait && adapter != null) {
            adapter.setSelectedConversation(conversation);
        }
    }

    protected void deleteConversations(final ChatConversation... convs) {
        // A null or empty argument sends nothing to the server.
        if (convs == null || convs.length <= 0) {
            return;
        }

        Timber.d("Starting server delete request");

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // The delete call runs off the main thread.
                ChatManager.getInstance().deleteConversations(convs);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // After the delete returns, a refresh load replaces the list; requiresServerUpdate
                // is left unchanged, so the list may come from the cache.
                TaskUtils.checkRunning(loadTask, true);
                loadTask = new ConversationLoadTask(true);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };

        task.execute();
    }

    /**
     * Loads the list off the main thread and then sets views, events and selection on the main
     * thread from the result.
     */
    class ConversationLoadTask extends AsyncTask<Void, Long, List<ChatConversation>> {
        /**
         * True for user or event driven refreshes: it skips the delayed progress view and allows
         * refreshing the selected row.
         */
        private boolean refreshRequested;
        /**
         * Set in the background when the server reports an error, and read in onPostExecute.
         */
        private Exception loadException;

        public ConversationLoadTask(boolean refreshRequested) {
            this.refreshRequested = refreshRequested;
        }

        @Override
        protected List<ChatConversation> doInBackground(Void... voids) {
            // Returns null when the server call fails or has no data, and requiresServerUpdate
            // stays true so the next load retries the server.
            if (requiresServerUpdate) {
                ChatResult<List<ChatConversation>> result = ChatManager.getInstance().fetchConversations();
                if (!result.hasError() && result.getData() != null) {
                    requiresServerUpdate = false;
                    return result.getData();
                } else if (result.hasError()) {
                    loadException = result.getError();
                }

                return null;
            }

            return ChatService.getInstance().getCachedConversations();
        }

        @Override
        protected void onPostExecute(List<ChatConversation> conversations) {
            setProgressVisible(false);

            // An authentication failure hands off to handleAuthError and leaves the views
            // untouched, with loadTask still set.
            if (loadException != null && loadException instanceof ChatAuthenticationException) {
                handleAuthError((ChatAuthenticationException) loadException);
                return;
            }

            // In landscape with nothing selected, the first conversation is sent in the event so
            // listeners can open it next to the list.
            if (conversations != null && shouldSelectFirst(conversations)) {
                NotificationEventBus.post(new ChatListEvent(
                        true,
                        conversations.size() > 0,
                        conversations.get(0))
                );

                Timber.d("Selecting first conversation in list after successful load");
            } else {
                // First flag is whether the load succeeded, second whether the list is non-empty;
                // both false after a failure.
                NotificationEventBus.post(new ChatListEvent(
                        conversations != null,
                        conversations != null && conversations.size() > 0)
                );
            }

            if (conversations != null) {
                setErrorRetryVisible(false);
                setEmptyListVisible(conversations.size() == 0 && !isAlert());
                // The list stays visible when empty in alert mode or in landscape, where the empty
                // view is suppressed.
                setSwipeRefreshVisible(conversations.size() > 0 || isAlert() || !isPortrait);
                setNewConversationButtonVisible(true);

                updateList(refreshRequested);

                String selectedId = getSelectedConversationId();
                // A refresh in landscape with a selection updates that row and tells ChatNotifier
                // no update is pending; otherwise a conversation id passed in the arguments is
                // looked up and selected.
                if (shouldRefreshSelected()) {
                    adapter.refreshSelectedConversation();
                    ChatNotifier.getInstance().setUpdatePending(false);
                    Timber.d("Updating the currently selected conversation in list");
                } else if (!TextUtils.isEmpty(selectedId)) {
                    ChatConversation selectedConversation = ChatService.getInstance().getConversation(selectedId);
                    notifySelected(selectedConversation);
                }
            } else {
                // A null result means the load failed, so the retry view replaces the list.
                setSwipeRefreshVisible(false);
                setErrorRetryVisible(true);
            }

            loadTask = null;
        }

        @Override
        protected void onPreExecute() {
            Timber.d("Requires Server Update (Background)? " + requiresServerUpdate);

            if (!refreshRequested) {
                // The progress view is shown after 250 ms only if TaskUtils.checkRunning still
                // returns true for this task, so a load finishing sooner leaves the views as
                // onPostExecute set them.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TaskUtils.checkRunning(ConversationLoadTask.this, false)) {
                            setEmptyListVisible(false);
                            setErrorRetryVisible(false);
                            setSwipeRefreshVisible(false);
                            setProgressVisible(true);
                        }
                    }
                }, 250);
            }
        }

        private boolean shouldSelectFirst(List<ChatConversation> conversations) {
            // True only in landscape, outside alert mode, with a non-empty list and nothing
            // selected yet.
            return !adapter.hasSelectedConversation() && conversations != null &&
                    conversations.size() > 0 && !isPortrait && !isAlert();
        }

        private boolean shouldRefreshSelected() {
            return adapter.hasSelectedConversation() && refreshRequested && !isPortrait;
        }

        private String getSelectedConversationId() {
            // Returns null once a selection has been applied or when the fragment has no
            // "conversationId" argument.
            return (!conversationSelected && getArguments() != null &&
                    getArguments().containsKey("conversationId")) ?
                    getArguments().getString("conversationId") : null;
        }

        private void notifySelected(ChatConversation selectedConversation) {
            if (selectedConversation != null) {
                // The second event flag is whether the found conversation already equals the
                // adapter's selection; the selection is then applied in landscape and the argument
                // is marked as used.
                NotificationEventBus.post(new ChatListEvent(selectedConversation,
                        selectedConversation.equals(adapter.getSelectedConversation())));

                selectConversation(selectedConversation);
                conversationSelected = true;
            }
        }
    }
}
