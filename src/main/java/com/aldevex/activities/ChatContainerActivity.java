/*
 * Hosts the chat screens (conversation list, message thread, contact picker and contact details)
 * in one fragment container and tracks which one is showing in chatState, so the action bar title
 * and Back stay in step with the fragment back stack. onCreate picks an entry path from the
 * launching intent: the share-this-app flow, opening one conversation directly, or the
 * conversation list. Events reach the onEventMainThread handlers, which push new screens through
 * replaceFragment. navigateBack moves chatState back one screen and pops the stack. The shared
 * property held by the ChatService singleton is saved across recreation and cleared in onDestroy.
 */
package com.aldevex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldevex.AnimationResources;
import com.aldevex.ColorResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.Transitions;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatManager;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.events.ChatContactEvent;
import com.aldevex.chat.events.ChatListEvent;
import com.aldevex.chat.exceptions.ChatAuthenticationException;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.push.PushNotifications;
import com.aldevex.config.AppConfig;
import com.aldevex.events.ChatStatusEvent;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.fragments.ChatContactsFragment;
import com.aldevex.fragments.ChatListFragment;
import com.aldevex.fragments.ChatMessageFragment;
import com.aldevex.fragments.ContactDetailsDialogFragment;
import com.aldevex.fragments.FragmentNavigator;
import com.aldevex.fragments.MessageAnyOneFragment;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.security.SecurityManager;
import com.aldevex.util.PermissionUtils;

import java.util.List;

public class ChatContainerActivity extends BaseActivity {
    /**
     * True when the activity was opened straight into a conversation (or the share flow). Back
     * from the message screen then finishes the activity instead of returning to the list.
     */
    private boolean openMessageFragment;
    /**
     * Makes the contacts permission check run at most once per activity instance, even if
     * ListLoaded arrives several times.
     */
    private boolean contactsPermissionRequested;
    /**
     * Read from the intent in onCreate. It forces openMessageFragment on, is passed into each
     * ChatMessageFragment, and makes ConversationSelected list events do nothing.
     */
    private boolean shareThisApp;
    protected String shareSource;
    /**
     * The screen currently shown. It sets the action bar title, decides what navigateBack does,
     * and is saved in onSaveInstanceState.
     */
    private ChatState chatState;

    /**
     * Each constant carries the action bar title shown while that screen is current.
     */
    private enum ChatState {
        Contacts("Find Contacts"),
        ContactDetails("Contact"),
        List("Messages"),
        Message("Message");

        final String title;

        ChatState(String title) {
            this.title = title;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged-out users leave here when the config flag requires chat onboarding. The return
        // skips all further setup, including setContentView.
        if (!SecurityManager.isLoggedIn() && AppConfig.getInstance().getBoolean("mraChatOnBoardingRequired")) {
            finish();
            return;
        }

        setContentView(LayoutResources.activity_chat_container);
        // Status bar colouring is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            applyStatusBarColor(ContextCompat.getColor(this, ColorResources.primary_color_selected));
        }

        // onDestroy clears the shared property, so a recreated activity puts the saved copy back
        // into ChatService.
        if (savedInstanceState != null) {
            HomeAnnotation sharedProperty = savedInstanceState.getParcelable("sharedProperty");
            if (sharedProperty != null) {
                ChatService.getInstance().setSharedProperty(sharedProperty);
            }
        }

        Toolbar toolbar = findViewById(IdResources.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        // A recreated activity keeps the screen it was on, so its title and back stay right.
        setActionBarTitle((chatState = savedInstanceState != null ? (ChatState) savedInstanceState.getSerializable("chatState") : ChatState.List).title);
        PushNotifications.clearNotifications();
        // finish() here does not stop the rest of onCreate; the activity closes only after this
        // callback returns.
        finishIfNotRegistered();

        shareThisApp = getIntent().getBooleanExtra("isShareThisApp", false);
        shareSource = getIntent().getStringExtra("shareAppSource");
        openMessageFragment = getIntent().getBooleanExtra("openMessageFragment", false);
        // Example: isShareThisApp=true takes the share path, even when openMessageFragment is also
        // set. openMessageFragment=true alone opens one conversation. With neither, a fresh start
        // shows the list.
        if (shareThisApp) {
            openMessageFragment = true;
            // On recreation, showChatHome returns early if a restored ChatMessageFragment is
            // already present.
            showChatHome(savedInstanceState != null); // true == has current instance
        } else if (openMessageFragment) {
            openConversation(getIntent(), false);
        } else {
            // After recreation the fragment manager restores the list fragment itself, so it is
            // added only on a fresh start.
            if (savedInstanceState == null) {
                showConversationFromIntent(getIntent());
            }
        }
        if (getIntent().getBooleanExtra("isPushNotification", false)) {
            HsAnalytics.trackEvent("chat",
                    "open a chat",
                    "in app push notification");
        }
    }

    private void finishIfNotRegistered() {
        if (!PushNotifications.isRegistered(this)) {
            finish();
        }
    }

    /**
     * Builds the extras that showConversationFromIntent and openConversation read. A null hash
     * leaves out "selectedConversation", so the list opens with nothing selected. Example:
     * createArguments("abc", true) gives selectedConversation="abc" and isPushNotification=true.
     */
    public static Bundle createArguments(String lastConversationHash,
                                         boolean isPushNotification) {
        Bundle args = new Bundle();
        if (lastConversationHash != null) {
            args.putString("selectedConversation", lastConversationHash);
        }
        args.putBoolean("isPushNotification", isPushNotification);
        return args;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the same Back logic. Returning true for every item means no
        // menu item falls through to default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the property that onSaveInstanceState stored; a recreated instance restores it in
        // onCreate.
        ChatService.getInstance().setSharedProperty(null);
    }

    @Override
    public void onBackPressed() {
        // When navigateBack returns false, the default Back behaviour runs.
        if (!navigateBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it handled Back by stepping chatState back one screen and popping the top
     * back-stack entry: ContactDetails goes to Contacts, Contacts to Message, and Message to List.
     * On the List screen the list fragment may consume Back; otherwise the activity finishes.
     */
    private boolean navigateBack() {
        boolean backNavigated = false;
        final FragmentManager fm = getSupportFragmentManager();

        // A directly opened thread has no list screen to return to, so the activity finishes here.
        if (chatState == ChatState.Message && openMessageFragment) {
            if (!isFinishing()) {
                finish();
            }
            return false;
        }

        switch (chatState) {
            case List:
                // The list fragment gets the first chance to consume Back before the activity
                // finishes.
                ChatListFragment chatListFragment = (ChatListFragment) fm.findFragmentByTag(ChatListFragment.class.getSimpleName());
                if (chatListFragment != null) {
                    if (chatListFragment.onBackPressed()) {
                        return true;
                    }
                }
                if (!isFinishing()) {
                    finish();
                }
                break;
            case Contacts:
                // Contacts is reached from a message screen through the AddContact event, so Back
                // returns to Message.
                chatState = ChatState.Message;
                backNavigated = true;
                break;
            case ContactDetails:
                chatState = ChatState.Contacts;
                ChatContactsFragment fragment = (ChatContactsFragment) fm.findFragmentByTag(ChatContactsFragment.class.getSimpleName());
                if (fragment != null) {
                    // The contacts screen becomes visible again, so its filter is refreshed.
                    fragment.refreshFilter();
                }
                backNavigated = true;
                break;
            case Message:
                chatState = ChatState.List;
                chatListFragment = (ChatListFragment) fm.findFragmentByTag(ChatListFragment.class.getSimpleName());
                if (chatListFragment != null) {
                    // Tells the list fragment to restore its prior state when it shows again after
                    // the thread closes.
                    chatListFragment.setRestoreState(true);
                }
                backNavigated = true;
                break;
        }

        if (backNavigated) {
            setActionBarTitle(chatState.title);
            // This transaction has no operations. The popBackStackImmediate call removes the top
            // entry synchronously, before the method returns.
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.commit();
            fm.popBackStackImmediate();
        }

        return backNavigated;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showConversationFromIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putParcelable("sharedProperty", ChatService.getInstance().getSharedProperty());
        outState.putSerializable("chatState", chatState);
    }

    /**
     * The class simple name is used both as the fragment tag and as the back-stack entry name.
     * findFragmentByTag and popBackStack lookups in this class rely on those names.
     */
    private void replaceFragment(Fragment fragment, List<Pair<View, String>> transition) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Shared-element pairs are added only on API 21 and above, and only when the list is
        // non-empty.
        if (transition != null && transition.size() > 0 && Build.VERSION.SDK_INT >= 21) {
            for (Pair<View, String> pair : transition) {
                transaction.addSharedElement(pair.first, pair.second);
            }
        }
        transaction.replace(IdResources.fragment_container, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 99, cancelling closes the chat. Success reruns the entry path: it opens the
        // conversation directly, or it resets the title and shows the list.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 99) {
                finish();
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                if (openMessageFragment) {
                    openConversation(getIntent(), false);
                } else {
                    onEventMainThread(new ChatStatusEvent(StringResources2.chat_title));
                    // An empty Intent has no extras, so no conversation is preselected and an
                    // existing list fragment is only reloaded.
                    showConversationFromIntent(new Intent());
                }
            }
        }
    }

    /**
     * Reuses an existing list fragment when no conversation is selected. Otherwise it adds a new
     * list fragment (not on the back stack) for the selected hash and hides any message fragment.
     * Example: with hash "abc" and a list already present, a second list fragment is added on top.
     */
    private void showConversationFromIntent(Intent intent) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ChatListFragment chatListFragment = (ChatListFragment) fragmentManager.findFragmentByTag(ChatListFragment.TAG);

        String lastConversationHash = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("selectedConversation")) {
            lastConversationHash = bundle.getString("selectedConversation");
        }

        if (chatListFragment != null && lastConversationHash == null) {
            chatListFragment.reloadConversations();
        } else {
            chatListFragment = ChatListFragment.newInstance(lastConversationHash);
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(IdResources.fragment_container, chatListFragment, ChatListFragment.TAG);
            ChatMessageFragment chatMessageFragment = (ChatMessageFragment) fragmentManager.findFragmentByTag(ChatMessageFragment.TAG);
            if (chatMessageFragment != null) {
                transaction.hide(chatMessageFragment);
            }
            transaction.commit();
            chatListFragment.reloadConversations();
        }
    }

    /**
     * isRetry stops a loop: after the account check it is called again with true, so the
     * onboarding marker in the id is then ignored.
     */
    private void openConversation(Intent intent, boolean isRetry) {
        String conversationId = intent.getStringExtra("selectedConversation");
        if (ChatService.getInstance().getCurrentUser() != null) {
            if (!isRetry && conversationId != null && conversationId.contains("?onboarding-required=1")) {
                checkAccountInfo();
            } else {
                ChatConversation chatConversation = ChatService.findConversation(conversationId);
                // existing is true only when the conversation is found and is not a placeholder. A
                // null result still opens a new-message screen.
                showMessageFragment(chatConversation, chatConversation != null && !chatConversation.isPlaceholderConversation());
            }
        } else {
            // With no current user, the error is shown after a 200 ms delay on the Handler of the
            // calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showError(getString(StringResources2.error_no_current_user), true);
                }
            }, 200);
        }
    }

    /**
     * The progress dialog is shown on the UI thread, the account check runs in the background, and
     * the result is handled back on the UI thread.
     */
    private void checkAccountInfo() {
        new AsyncTask<Void, Void, ChatResult<Boolean>>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(ChatContainerActivity.this, "", "Checking account info...");
            }

            @Override
            protected ChatResult<Boolean> doInBackground(Void... voids) {
                return ChatManager.getInstance().checkAccount();
            }

            @Override
            protected void onPostExecute(ChatResult<Boolean> result) {
                // A destroyed activity's dialog is gone with its window; a recreated one runs its
                // own check.
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                // Only an authentication failure goes to ChatService. Any other result, including
                // other errors, retries the conversation open.
                if (result.hasError() && result.getError() instanceof ChatAuthenticationException) {
                    ChatAuthenticationException ocae = (ChatAuthenticationException) result.getError();
                    ChatService.handleAuthenticationException(ChatContainerActivity.this, ocae, true);
                } else {
                    openConversation(getIntent(), true);
                }
            }
        }.execute();
    }

    /**
     * Starts the share flow, building a placeholder conversation when the intent carries a
     * participant. If chat is not ready, it shows the list instead. The ListLoaded event then
     * calls requestContactsPermission, which calls this again with false.
     */
    private void showChatHome(boolean hasCurrentFragment) {
        if (hasCurrentFragment && (ChatMessageFragment) getSupportFragmentManager().findFragmentByTag(ChatMessageFragment.TAG) != null) {
            return;
        }

        ChatParticipant chatParticipant = getIntent().getParcelableExtra("shareThisAppParticipant");
        ChatConversation conversation = null;
        if (chatParticipant != null) {
            conversation = ChatConversation.getNewConversationPlaceholder();
            conversation.addParticipant(chatParticipant);
        }

        if (!ChatService.getInstance().isReadyToChat()) {
            showConversationFromIntent(getIntent());
        } else {
            openNewMessage(conversation);
        }
    }

    private void showContacts(ChatConversation source) {
        // Pushes the contact picker for the given conversation and moves chatState to Contacts
        // before the fragment is shown.
        setActionBarTitle((chatState = ChatState.Contacts).title);
        replaceFragment(ChatContactsFragment.newInstance(source), null);
    }

    private void openNewMessage(ChatConversation chatConversation) {
        showMessageFragment(chatConversation, false);
    }

    /**
     * Always moves to the Message state and pushes a new ChatMessageFragment. For a null or
     * placeholder conversation with no preset participant, it also shows the MessageAnyOne dialog,
     * unless that dialog is already showing or shouldShow is false.
     */
    private void showMessageFragment(ChatConversation chatConversation, boolean existing) {
        setActionBarTitle((chatState = ChatState.Message).title);

        ChatParticipant chatParticipant = getIntent().getParcelableExtra("shareThisAppParticipant");
        ChatMessageFragment chatMessageFragment = ChatMessageFragment.newInstance(chatConversation, true, existing, shareThisApp, shareSource, chatParticipant);
        replaceFragment(chatMessageFragment, null);

        if (chatConversation == null || chatConversation.isPlaceholderConversation()) {
            if (!FragmentNavigator.hasFragment(getSupportFragmentManager(), MessageAnyOneFragment.TAG) && MessageAnyOneFragment.shouldShow() && chatParticipant == null) {
                MessageAnyOneFragment dialog = MessageAnyOneFragment.newInstance();
                FragmentNavigator.showDialog(getSupportFragmentManager(), dialog);
            }
        }
    }

    /**
     * Runs the check only when the caller reports permission and no earlier check was made.
     * checkPermission throws when the permission is not granted, and the request uses code 3,
     * which onRequestPermissionsResult maps to reloading conversations.
     */
    private void requestContactsPermission(boolean hasPermission) {
        if (hasPermission && !contactsPermissionRequested) {
            try {
                contactsPermissionRequested = true;
                PermissionUtils.checkPermission(android.Manifest.permission.READ_CONTACTS);
            } catch (PermissionDeniedException e) {
                PermissionUtils.requestPermission(this, getString(StringResources2.permission_chat_list_contacts), 3, android.Manifest.permission.READ_CONTACTS);
            }
        }
        // In the share flow, retries opening the chat home once the list has loaded.
        if (shareThisApp) {
            showChatHome(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first granted result triggers the reload for its request code and returns. Code 2
        // reloads contacts, code 3 reloads conversations, and other codes do nothing.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                FragmentManager fm = getSupportFragmentManager();
                ChatContactsFragment chatContactsFragment;
                ChatListFragment chatListFragment;
                switch (requestCode) {
                    case 2:
                        chatContactsFragment = (ChatContactsFragment) fm.findFragmentByTag(ChatContactsFragment.TAG);
                        if (chatContactsFragment != null) {
                            chatContactsFragment.reloadContacts();
                        }
                        break;
                    case 3:
                        chatListFragment = (ChatListFragment) fm.findFragmentByTag(ChatListFragment.TAG);
                        if (chatListFragment != null) {
                            chatListFragment.reloadConversations();
                        }
                        break;
                }
                return;
            }
        }
    }

    private void addPhoneToConversation(ChatParticipant chatParticipant, ChatConversation conversation) {
        // Removes the message screen's back-stack entry and everything above it. A new message
        // screen is then pushed with the participant added; a null conversation leaves only the
        // pop.
        getSupportFragmentManager().popBackStack(ChatMessageFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (conversation != null) {
            conversation.addParticipant(chatParticipant);
            openNewMessage(conversation);
        }
    }

    private void showContactDetails(ChatParticipant participant, ChatConversation conversation, List<Pair<View, String>> sharedElements) {
        setActionBarTitle((chatState = ChatState.ContactDetails).title);

        Fragment chatContactDetails = ContactDetailsDialogFragment.newInstance(participant, conversation);
        // On API 21 and above, contact details enter with a bounds-change shared-element
        // transition and a fade, and the list fragment fades out.
        if (Build.VERSION.SDK_INT >= 21) {
            Transition changeBounds = TransitionInflater.from(this).inflateTransition(Transitions.bounds_change_transition);
            chatContactDetails.setSharedElementEnterTransition(changeBounds);
            chatContactDetails.setEnterTransition(new Fade());
            chatContactDetails.setSharedElementReturnTransition(changeBounds);
            ChatListFragment fragment = (ChatListFragment) getSupportFragmentManager().findFragmentByTag(ChatListFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.setExitTransition(new Fade());
            }
        }

        replaceFragment(chatContactDetails, sharedElements);
    }

    /**
     * Routes contact events from the fragments to the matching screen change.
     */
    public void onEventMainThread(ChatContactEvent event) {
        switch (event.getType()) {
            case AddContact:
                showContacts(event.getConversation());
                break;
            case ContactSelected:
                showContactDetails(event.getParticipant(), event.getConversation(), event.getSharedElements());
                break;
            case PhoneSelected:
                addPhoneToConversation(event.getParticipant(), event.getConversation());
                break;
        }
    }

    public void onEventMainThread(ChatListEvent event) {
        switch (event.getType()) {
            case ConversationSelected:
                // In the share flow the message screen is opened by showChatHome, so list
                // selections are ignored.
                if (!shareThisApp) {
                    openNewMessage(event.getConversation());
                }
                break;
            case ListLoaded:
                requestContactsPermission(event.hasContactsPermission());
                break;
        }
    }

    /**
     * Takes the title from resource ids or from raw text; a subtitle resource of -1 means no
     * subtitle. Example: title "Chat" with subtitle "online" sets the window title to "Chat
     * online", and the action bar shows them on separate lines.
     */
    public void onEventMainThread(ChatStatusEvent event) {
        CharSequence title = event.hasResourceIds() ? getString(event.getTitleRes()) : event.getTitle();
        CharSequence subTitle = event.hasResourceIds() ? (event.getSubtitleRes() != -1 ? getString(event.getSubtitleRes()) : null) : event.getSubtitle();
        setTitle(subTitle != null ? TextUtils.concat(title, " ", subTitle) : title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(TextUtils.isEmpty(subTitle) ? null : subTitle);
        }
    }

    /**
     * Clears the subtitle, so one set by a status event does not stay on the next screen.
     */
    private void setActionBarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(null);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Every finish path in this class, including those from navigateBack and onActivityResult,
        // closes with the fade animation.
        this.overridePendingTransition(AnimationResources.activity_fade_in, AnimationResources.activity_fade_out);
    }
}
