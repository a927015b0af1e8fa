package com.aldevex.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.aldevex.ColorResources;
import com.aldevex.DrawableResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.chat.events.ChatContactEvent;
import com.aldevex.chat.events.ChatListEvent;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.push.PushNotifications;
import com.aldevex.config.AppConfig;
import com.aldevex.events.ChatStatusEvent;
import com.aldevex.events.MenuSelectEvent;
import com.aldevex.fragments.BaseDialogFragment;
import com.aldevex.fragments.ChatContactsFragment;
import com.aldevex.fragments.ChatListFragment;
import com.aldevex.fragments.ChatMessageFragment;
import com.aldevex.fragments.ContactDetailsDialogFragment;
import com.aldevex.fragments.FragmentNavigator;
import com.aldevex.fragments.MessageAnyOneFragment;
import com.aldevex.util.DrawableUtil;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.views.NavigationMenuView;

import timber.log.Timber;

/**
 * Tablet chat screen that shows the conversation list and the open conversation side by side in
 * landscape. In portrait only one pane shows at a time, and a back arrow returns from the
 * conversation to the list.
 */
public class ChatContainerTabletActivity extends BaseActivity implements
    OnClickListener {

  private View chatListContainer;
  private View emptyConversationsView;
  private ImageView navigationIcon;
  private String savedPushToken;
  private SoftKeyboardPadding viewHelper;
  private TextView subtitleView;
  private TextView titleView;
  /**
   * Only the first list update runs without restored state. Every later update asks the list
   * fragment to restore its state.
   */
  private boolean conversationListFirstLoad = true;

  /**
   * Does nothing when no ChatMessageFragment is attached, so the selected participant is dropped.
   */
  private void forwardParticipantToChat(final ChatParticipant contact) {

    final ChatMessageFragment messageFragment = getMessageFragment();
    if (messageFragment != null) {
      messageFragment.onParticipantSelected(contact);
    }
  }

  /**
   * A null conversation means a new message: the list selection is cleared and an empty message
   * fragment is shown.
   */
  private void showConversation(final ChatConversation conversation) {

    // Creating a new fragment will always reload the conversation.
    final ChatMessageFragment messageFragment = ChatMessageFragment
        .newInstance(conversation, false);

    // Select this conversation in the ListView.
    final ChatListFragment listFragment = getConversationListFragment();
    if (listFragment != null) {
      if (conversation == null)
        listFragment.clearConversations();
      else
        listFragment.selectConversation(conversation);
    }

    FragmentNavigator.showFragment(getSupportFragmentManager(),
        messageFragment);

    // The "message anyone" dialog only appears when no real conversation is open and
    // MessageAnyOneFragment agrees to show it.
    if ((conversation == null || conversation.isPlaceholderConversation())
        && MessageAnyOneFragment.shouldShow()) {
      final MessageAnyOneFragment messageAnyOne = MessageAnyOneFragment
          .newInstance();
      FragmentNavigator.showDialog(getSupportFragmentManager(),
          messageAnyOne);
    }
  }

  private void dismissDialogByTag(String tag) {
    Fragment fragment = FragmentNavigator.findFragment(this.getSupportFragmentManager(), tag);
    if(fragment instanceof BaseDialogFragment) {
      ((BaseDialogFragment)fragment).dismiss();
    }    
  }

  private void setEmptyListVisible(final boolean visible) {
    if (emptyConversationsView != null) {
      emptyConversationsView.setVisibility(visible ? View.VISIBLE
          : View.GONE);
    }
  }

  private ChatListFragment getConversationListFragment() {
    return (ChatListFragment) FragmentNavigator.findFragment(
        getSupportFragmentManager(), ChatListFragment.TAG);
  }

  private ChatMessageFragment getMessageFragment() {
    return (ChatMessageFragment) FragmentNavigator.findFragment(
        getSupportFragmentManager(), ChatMessageFragment.TAG);
  }

  private boolean isPortrait() {
    final int orientation = getResources().getConfiguration().orientation;
    return orientation == Configuration.ORIENTATION_PORTRAIT;
  }

  /**
   * A pending push update forces the list to fetch from the server before it restores its state.
   */
  private void updateConversationListState() {
    final ChatListFragment listFragment = getConversationListFragment();
    if (listFragment != null) {
      if (PushNotifications.hasPendingUpdate()) {
        listFragment.setServerUpdateRequired(true);
      }
      listFragment.setRestoreState(!conversationListFirstLoad);
      conversationListFirstLoad = false;
    }
  }

  /**
   * The "selectedConversation" extra is optional. Without it the list opens with nothing selected.
   */
  private void loadConversationList(final Intent intent) {

    final Bundle args = intent.getExtras();
    final String id = (args != null && args.containsKey("selectedConversation")) ? args
        .getString("selectedConversation") : null;
    final ChatListFragment listFragment = ChatListFragment
        .newInstance(id);

    listFragment.reloadConversations();
    FragmentNavigator
        .showFragment(getSupportFragmentManager(), listFragment);

    // Only set the title when portrait.
    if (isPortrait()) {
      setTitleText(getString(StringResources2.chat), null);
    }
  }

  private void showContactPicker(final ChatConversation conversation) {
    final ChatContactsFragment contactsFragment = ChatContactsFragment
        .newInstance(conversation);

    contactsFragment.setAlert(true);
    contactsFragment.setDialogTitle("Select a Contact...");
    contactsFragment.show(getSupportFragmentManager(),
        ChatContactsFragment.TAG);
  }

  /**
   * An already open conversation returns at once, so the title, fragment and keyboard stay as they
   * are.
   */
  private void openConversation(final ChatConversation conversation,
      final boolean alreadyOpen) {
    if (alreadyOpen) {
      return;
    }

    if (conversation != null) {
      setTitleText(getString(StringResources2.chat_title), null);
    }
    else {
      setTitleText(getString(StringResources2.new_message), null);
      SoftKeyboardPadding.toggleKeyboard(findViewById(android.R.id.content));
    }

    showConversation(conversation);

    // In landscape both panes stay visible and no back arrow is needed.
    if (isPortrait()) {
      // Hide the conversation list and show the back button.
      chatListContainer.setVisibility(View.INVISIBLE);
      navigationIcon.setVisibility(View.VISIBLE);
    }

    final ChatListFragment listFragment = getConversationListFragment();
    if (listFragment != null && conversation != null) {
      listFragment.setSwipeRefreshVisible(true);
    }
  }

  /**
   * Both picker dialogs are closed before the phone choice reaches the message fragment.
   */
  private void handlePhoneSelected(final ChatParticipant participant) {
    dismissDialogByTag(ContactDetailsDialogFragment.TAG);
    dismissDialogByTag(ChatContactsFragment.TAG);
    forwardParticipantToChat(participant);
  }

  private void showPhonePicker(final ChatParticipant participant,
      final ChatConversation conversation) {
    final ContactDetailsDialogFragment detailsFragment = ContactDetailsDialogFragment
        .newInstance(participant, conversation);

    detailsFragment.setAlert(true);
    detailsFragment.setDialogTitle("Select a Phone Number...");
    detailsFragment.show(getSupportFragmentManager(),
        ContactDetailsDialogFragment.TAG);
  }

  private void setSoftInputAdjust(final boolean resize) {
    final int mask = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    final int flags = resize ? (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | mask)
        : (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | mask);
    getWindow().setSoftInputMode(flags);
  }

  /**
   * A null title changes nothing, even if a subtitle is given. A title with no subtitle hides the
   * subtitle view.
   */
  private void setTitleText(final CharSequence title,
      final CharSequence subtitle) {
    if (title != null && subtitle != null) {
      // Set both the title and subtitle.
      if (titleView != null) {
        titleView.setText(title);
      }
      if (subtitleView != null) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(View.VISIBLE);
      }
    }
    else if (title != null) {
      // Only the title is set. The subtitle field should not be visible.
      if (titleView != null) {
        titleView.setText(title);
      }
      if (subtitleView != null) {
        subtitleView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Rebuilds pane visibility after recreation. The fragments themselves are restored by the
   * fragment manager.
   */
  protected void restoreViewState(Bundle savedInstanceState) {
    Timber.d("restoreInstanceState() was called");

    final ChatListFragment listFragment = getConversationListFragment();
    if (isPortrait()) {
      if (listFragment != null && listFragment.isSelectionActive()) {
        // A conversation is selected: hide the list and show the
        // back arrow.
        chatListContainer.setVisibility(View.INVISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
      }
      else {
        // There are no selections. Reset the title and hide the back
        // arrow.
        titleView.setText(getString(StringResources2.chat));
        navigationIcon.setVisibility(View.GONE);
      }
    }
    else {
      // In landscape mode, show the empty list view when the list has
      // no conversations.
      if (listFragment != null && !listFragment.hasConversations()) {
        setEmptyListVisible(true);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Other request codes, and other result codes for 99, are ignored here.
    switch (requestCode) {
    case 99:
      // A cancelled result for this request closes the chat screen.
      if (resultCode == RESULT_CANCELED) {
        finish();
      }
      else if (resultCode == RESULT_OK) {
        updateConversationListState();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // An invisible list in portrait means a conversation is open, so back returns to the list
    // instead of finishing.
    if (isPortrait() && chatListContainer.getVisibility() == View.INVISIBLE) {
      // Return to the conversation list.
      final ChatListFragment listFragment = getConversationListFragment();
      if (listFragment != null) {
        listFragment.setSwipeRefreshVisible(true);
        listFragment.selectConversation(null);
        // Any temporary conversation is dropped when leaving it, so it does not stay in the list.
        listFragment.removeTemporaryConversation();
      }
      chatListContainer.setVisibility(View.VISIBLE);
      navigationIcon.setVisibility(View.GONE);

      setTitleText(getString(StringResources2.chat), null);
    }
    else {
      finish();
    }
  }

  /**
   * Both the back arrow and the title container use this listener.
   */
  @Override
  public void onClick(View v) {

    // The keyboard is hidden first, so it does not stay open over the list.
    SoftKeyboardPadding.hideKeyboard(v);

    // Handle onClick() from the navigation back icon.
    onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutResources.activity_chat_container_tablet);

    // The SoftKeyboardPadding is created here and the container made
    // visible immediately.
    final View view = findViewById(IdResources.chat_message_container);
    if (view != null) {
      this.viewHelper = new SoftKeyboardPadding(this, view);
      view.setVisibility(View.VISIBLE);
    }

    // Highlight the correct navigation menu button.
    final NavigationMenuView menu = (NavigationMenuView) findViewById(IdResources.navigation_menu);
    if (menu != null) {
      menu.setSelectedButton(NavigationMenuView.MenuButton.Chat);
    }

    // Save this View for future lookups.
    this.chatListContainer = findViewById(IdResources.chat_list_container);
    if (this.chatListContainer != null) {
      this.chatListContainer.setVisibility(View.VISIBLE);
    }

    // Find the empty list view so we can set the correct title strings.
    this.emptyConversationsView = findViewById(IdResources.empty_conversations_list_view);
    if (this.emptyConversationsView != null) {
      final TextView titleView = (TextView) emptyConversationsView
          .findViewById(IdResources.empty_list_title);
      final TextView textView = (TextView) emptyConversationsView
          .findViewById(IdResources.empty_list_text);

      // With this config flag on, the empty-list view uses the strings for the no-IDX setup.
      if (AppConfig.getInstance().getBoolean("mraDisableIdx")) {
        titleView.setText(StringResources2.no_conversations_title_no_idx);
        textView.setText(StringResources2.no_conversations_text_no_idx);
      }
    }

    // Find the title view.
    this.titleView = (TextView) findViewById(IdResources.chat_message_title);

    // Find the subtitle view.
    this.subtitleView = (TextView) findViewById(IdResources.chat_message_subtitle);

    // Create a tinted arrow used for the navigation back button.
    this.navigationIcon = (ImageView) findViewById(IdResources.navigation_icon);
    if (this.navigationIcon != null) {
      final int color = ContextCompat.getColor(this,
          ColorResources.default_title_text_color);
      final Drawable navIcon = DrawableUtil.tintedDrawable(this,
          DrawableResources.ic_navigation_back, color);

      this.navigationIcon.setImageDrawable(navIcon);
      this.navigationIcon.setOnClickListener(this);
      this.navigationIcon.setVisibility(View.GONE);
    }

    // Tapping the title acts like the back button.
    final View titleLayout = findViewById(IdResources.chat_message_title_container);
    if (titleLayout != null) {
      titleLayout.setOnClickListener(this);
    }

    // Handle the onCreate() event.
    if (savedInstanceState != null) {
      restoreViewState(savedInstanceState);
    }
    else {
      loadConversationList(getIntent());
    }

    if (android.os.Build.VERSION.SDK_INT >= 21) {
      // The status bar height is added to each header. For example, a 56 px header with a 24 px
      // status bar grows to 80 px, and its top padding grows by 24 px, so the content stays 56 px
      // tall below the status bar.
      ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
          new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v,
                WindowInsetsCompat ins) {
              final int statusBarHeight = ins.getSystemWindowInsetTop();

              final NavigationMenuView menu = (NavigationMenuView) findViewById(IdResources.navigation_menu);
              if (menu != null) {
                menu.applyTopInset(statusBarHeight);
              }

              final View conversationListHeader = findViewById(IdResources.conversation_list_header);
              if (conversationListHeader != null) {
                // Adjust the height in the LayoutParams
                ViewGroup.LayoutParams layoutParams = conversationListHeader
                    .getLayoutParams();
                // Heights and paddings grow by adding to their current values. The listener is
                // removed at the end so repeated inset passes do not add the status bar height
                // more than once.
                layoutParams.height += statusBarHeight;
                conversationListHeader.setLayoutParams(layoutParams);

                // Adjust the top padding to push the contents down
                // (below the status bar).
                conversationListHeader
                    .setPadding(
                        conversationListHeader.getPaddingLeft(),
                        conversationListHeader.getPaddingTop()
                            + statusBarHeight,
                        conversationListHeader.getPaddingRight(),
                        conversationListHeader.getPaddingBottom());
              }

              final View messageListHeader = findViewById(IdResources.conversation_message_header);
              if (messageListHeader != null) {
                // Adjust the height in the LayoutParams.
                ViewGroup.LayoutParams layoutParams = messageListHeader
                    .getLayoutParams();
                layoutParams.height += statusBarHeight;
                messageListHeader.setLayoutParams(layoutParams);

                // Adjust the top padding to push the contents down
                // (below the status bar).
                messageListHeader
                    .setPadding(
                        messageListHeader.getPaddingLeft(),
                        messageListHeader.getPaddingTop()
                            + statusBarHeight,
                        messageListHeader.getPaddingRight(),
                        messageListHeader.getPaddingBottom());
              }

              final View titleBar = findViewById(IdResources.chat_message_title_bar_container);
              if (titleBar != null) {
                // Adjust the height in the LayoutParams.
                ViewGroup.LayoutParams layoutParams = titleBar
                    .getLayoutParams();
                layoutParams.height += statusBarHeight;
                titleBar.setLayoutParams(layoutParams);

                // Adjust the top padding to push the contents down
                // (below the status bar).
                titleBar.setPadding(titleBar.getPaddingLeft(),
                    titleBar.getPaddingTop() + statusBarHeight,
                    titleBar.getPaddingRight(),
                    titleBar.getPaddingBottom());
              }

              // The divider is pushed down by increasing its top margin.
              View divider = findViewById(IdResources.divider);
              if (divider != null) {
                // The divider must sit in a LinearLayout, or this cast fails.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider
                    .getLayoutParams();
                layoutParams.topMargin += statusBarHeight;
                divider.setLayoutParams(layoutParams);
              }

              // Only apply the insets once.
              ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), null);
              return ins;
            }
          });
    }
  }

  /**
   * Choosing any other menu button hands that button back to the calling activity in the result,
   * then closes chat.
   */
  public void onEvent(MenuSelectEvent event) {
    if (event.getButton() != NavigationMenuView.MenuButton.Chat) {
      // Pass the selection back to the parent activity.
      Intent intent = new Intent();
      intent.putExtra("navigationMenuButton", event.getButton());
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  public void onEventMainThread(final ChatStatusEvent event) {
    // Leave the title unchanged while only the conversation list is
    // showing in portrait.
    if (isPortrait() && chatListContainer.getVisibility() == View.VISIBLE) {
      return;
    }

    // Set the title/subtitle based on the received ChatStatusEvent.
    if (event.shouldUpdateTitle()) {
      CharSequence title = event.getTitle();
      CharSequence subtitle = event.getSubtitle();

      // With no literal title, the text comes from resources, and a subtitle resource of -1 means
      // no subtitle.
      if (title == null) {
        title = getString(event.getTitleRes());

        if (event.getSubtitleRes() == -1) {
          subtitle = null;
        }
        else {
          subtitle = getString(event.getSubtitleRes());
        }
      }

      setTitleText(title, subtitle);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Pan instead of resizing while paused.
    setSoftInputAdjust(true);

    // Save the push token
    savedPushToken = PushNotifications.getPushToken();
    PushNotifications.setPushToken("");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Check to see if one of the permissions was granted.
    for (int grant : grantResults) {
      if (grant == PackageManager.PERMISSION_GRANTED) {
        if (requestCode == 2) {
          final ChatContactsFragment fragment = (ChatContactsFragment) FragmentNavigator
              .findFragment(getSupportFragmentManager(),
                  ChatContactsFragment.TAG);
          if (fragment != null) {
            fragment.reloadContacts();
          }
          return;
        }
        else if (requestCode == 3) {
          updateConversationListState();
          return;
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Resize the content whenever the soft keyboard is visible.
    setSoftInputAdjust(false);

    // Restore the push token that we removed in onPause().
    if (savedPushToken != null) {
      PushNotifications.setPushToken(savedPushToken);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    if (this.viewHelper != null) {
      this.viewHelper.addLayoutListener();
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (this.viewHelper != null) {
      this.viewHelper.removeLayoutListener();
    }
  }

  public void onEventMainThread(final ChatListEvent event) {
    switch (event.getType()) {
    case ConversationSelected:
      // A new conversation was selected in the ChatListFragment. Make
      // sure that the ChatMessageFragment is showing the selected
      // conversation.
      openConversation(event.getConversation(), event.isAlreadyOpen());
      break;

    case ListLoaded:
      // The conversation list was loaded. Open the selected
      // conversation, if any.
      if (event.hasConversations() || isPortrait()) {
        setEmptyListVisible(false);

        if (event.getConversation() != null) {
          openConversation(event.getConversation(), event.isAlreadyOpen());
        }
      }
      else {
        // There are no conversations listed. Show the "no conversations"
        // text.
        setEmptyListVisible(true);
        // With no conversations, the title is blanked and the message pane is removed, so no stale
        // conversation stays visible.
        setTitleText("", "");
        FragmentNavigator.removeFragmentByTag(getSupportFragmentManager(),
            ChatMessageFragment.TAG);
      }
      break;
    }
  }

  public void onEventMainThread(final ChatContactEvent event) {
    // Handle UI routing between the ChatContactsFragment and the ContactDetailsDialogFragment.
    switch (event.getType()) {

    case ContactSelected:
      // The user selected a contact in the ChatContactsFragment. The next
      // step is to show the ContactDetailsDialogFragment so the user can
      // select a phone number.
      showPhonePicker(event.getParticipant(), event.getConversation());
      break;

    case PhoneSelected:
      // The user selected a phone number in the ContactDetailsDialogFragment. The next
      // step is to forward the selection to the ChatMessageFragment.
      handlePhoneSelected(event.getParticipant());
      break;

    case AddContact:
      // The user selected a new contact button.
      showContactPicker(event.getConversation());
      break;
    }
  }
}
