/*
 * Hosts the chat on-boarding flow by adding a single OnBoardingFragment to the fragment container
 * on first creation and letting it drive the steps. Callers build the intent extras with the two
 * static helpers, whose keys ("nextAction", "nextValue", "allowCancellation", "newUser") are the
 * ones read back in onCreate. A second, optional action-sheet container is hidden again once its
 * last fragment detaches. Back presses go to the on-boarding fragment first, then either cancel
 * the activity or send the task to the background. On tablets a SoftKeyboardPadding on the
 * fragment container has its layout listener attached in onStart and removed in onStop.
 */
package com.aldevex.activities;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldevex.BaseApplication;
import com.aldevex.ColorResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.config.AppConfig;
import com.aldevex.fragments.BaseDialogFragment;
import com.aldevex.fragments.OnBoardingFragment;
import com.aldevex.util.SoftKeyboardPadding;

public class ChatOnBoardingActivity extends BaseActivity implements
    BaseDialogFragment.Listener {

  /**
   * Read once from the intent in onCreate; it decides whether an unhandled back press cancels the
   * activity or only moves the task to the background.
   */
  private boolean allowCancellation;
  private FrameLayout actionSheetContainer;
  private SoftKeyboardPadding containerHelper;

  /**
   * Both values may be null; onCreate tests each key with hasExtra, so a missing key and a null
   * value both reach the fragment as null.
   */
  public static Bundle newActionArgs(
      final OnBoardingAction nextAction, final String nextValue,
      final boolean allowCancellation) {
    Bundle args = new Bundle();
    args.putParcelable("nextAction", nextAction);
    args.putString("nextValue", nextValue);
    args.putBoolean("allowCancellation", allowCancellation);

    return args;
  }

  public static Bundle newUserArgs(final boolean newUser) {
    Bundle args = new Bundle();
    args.putBoolean("newUser", newUser);
    return args;
  }

  @Override
  public void onFragmentDetached() {
    // Only the fragment currently in the action-sheet container matters; a fragment that is found
    // but no longer added counts as gone.
    final Fragment fragment = getSupportFragmentManager().findFragmentById(
        IdResources.action_sheet_container);

    // We need to hide the container when the last fragment is removed.
    if (fragment == null || !fragment.isAdded()) {
      actionSheetContainer.setVisibility(View.GONE);
    }    
  }

  @Override
  public void onFragmentAttached() {
  }

  @Override
  public void onBackPressed() {
    // Try to handle the onBackPressed() event in a child fragment.
    OnBoardingFragment fragment = (OnBoardingFragment) getSupportFragmentManager()
        .findFragmentByTag(OnBoardingFragment.TAG);
    // With no on-boarding fragment present, the back press is swallowed and the activity stays
    // open.
    if (fragment == null) {
      return;
    }
    else if (fragment.onBackPressed()) {
      return;
    }
    else if (allowCancellation) {
      setResult(RESULT_CANCELED);
      super.onBackPressed();
    }
    else {
      // Cancellation is not allowed, so move the task to the
      // background instead.
      moveTaskToBack(true);
    }
  }

  @Override
  protected void checkLogin() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutResources.activity_chat_on_boarding);

    if (BaseApplication.isTabletDevice()) {
      this.containerHelper = new SoftKeyboardPadding(this,
          findViewById(IdResources.fragment_container));
    }

    // Set the toolbar header text.
    Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
    if (toolbar != null) {
      final SpannableString title = new SpannableString(String.format("%s %s",
          getString(StringResources2.with),
          getString(StringResources2.chat_on_boarding_user_name)));
      // Italicises only the first four characters of the formatted "with" + space + name string.
      title.setSpan(new StyleSpan(Typeface.ITALIC), 0, 4,
          Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      setSupportActionBar(toolbar);
      // The title and subtitle are set in a posted runnable, so they are applied on a later
      // main-thread pass after setSupportActionBar, not during onCreate itself.
      toolbar.post(new Runnable() {

        @Override
        public void run() {
          if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(StringResources2.chat_title);

            // The italic subtitle appears only when the "mraChatOnBoardingRequired" config flag is
            // true; otherwise only the title is shown.
            if (AppConfig.getInstance().getBoolean("mraChatOnBoardingRequired")) {
              getSupportActionBar().setSubtitle(title);
            }
          }
        }
      });
    }

    // Find the placeholder for the optional action sheet.
    actionSheetContainer = (FrameLayout) findViewById(IdResources.action_sheet_container);

    // Get the allowCancellation here so we can read it everywhere in
    // the activity.
    this.allowCancellation = getIntent().getBooleanExtra(
        "allowCancellation", false);

    // After recreation the fragment manager restores the existing fragment, so adding it again
    // here would stack a duplicate under the same tag.
    if (savedInstanceState == null) {
      // Check Intent for the first thing we should do (may be null).
      final OnBoardingAction nextAction = (getIntent().hasExtra("nextAction")) ? (OnBoardingAction) getIntent()
          .getParcelableExtra("nextAction") : null;

      // Get the next value (if one exists).
      final String nextValue = (getIntent().hasExtra("nextValue")) ? getIntent()
          .getStringExtra("nextValue") : null;

      // Set a placeholder participant if there is none yet or a new user is requested.
      ChatService chatService = ChatService.getInstance();
      boolean makeNewUser = (getIntent().hasExtra("newUser")) ? getIntent()
          .getBooleanExtra("newUser", false) : false;
      // A fresh placeholder participant replaces the current one when none exists or when the
      // "newUser" extra is true; a missing extra counts as false.
      if(null == chatService.getCurrentParticipant() || makeNewUser) {
        chatService.setCurrentParticipant(new ChatParticipant("on-boarding", ""));
      }
      
      OnBoardingFragment fragment = OnBoardingFragment.newInstance(ChatService.getInstance().getOnBoardingConfig(),
          false, nextAction, nextValue);

      final FragmentManager manager = getSupportFragmentManager();
      final FragmentTransaction transaction = manager
          .beginTransaction();
      transaction.add(IdResources.fragment_container, fragment,
          OnBoardingFragment.TAG);
      transaction.commit();
    }

    // Tinting applies only on phones at API 21 or later; tablets keep the default status bar.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
        && !BaseApplication.isTabletDevice()) {
      // Tint the status bar.
      this.applyStatusBarColor(ContextCompat.getColor(
          this, ColorResources.primary_color_selected));
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    if (this.containerHelper != null) {
      this.containerHelper.addLayoutListener();
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (this.containerHelper != null) {
      this.containerHelper.removeLayoutListener();
    }
  }

}
