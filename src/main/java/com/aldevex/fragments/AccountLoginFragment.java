/*
 * Shows a dialog asking the user to log in or register, carrying an AccountEvent and an optional
 * message in the fragment arguments. onCreate reads both arguments back, and createContentView
 * puts the message into the dialog text and wires the three buttons. Login and register open
 * further dialogs with this fragment passed in, and onAccountResult then updates the event, posts
 * it on NotificationEventBus and closes. Cancelling, by the button or by the dialog's own cancel,
 * posts the event only when its account id is 2.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.events.AccountEvent;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.util.account.AccountStateListener;

public class AccountLoginFragment   extends BaseDialogFragment implements AccountStateListener {

    public final static String TAG = AccountLoginFragment.class.getSimpleName();

    protected View rootView;
    private AccountEvent accountEvent;
    private String message;

    public static AccountLoginFragment newInstance(final AccountEvent accountEvent)
    {
        return newInstance(accountEvent, null);
    }

    /**
     * Stores the event under "eventObject" and the message under "message", the latter only when
     * non-null; these keys must match loadEventArgument and loadMessageArgument. The instance is
     * retained across configuration changes.
     */
    public static AccountLoginFragment newInstance(final AccountEvent accountEvent, final String message)
    {
        AccountLoginFragment fragment = new  AccountLoginFragment();
        Bundle args = new Bundle();
        args.putParcelable("eventObject", accountEvent);
        if(message != null)
        {
            args.putString("message", message);
        }
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_account_login, container, false);
        bindButtons();
        // The message was read from the arguments in onCreate; when it is null, the layout's own
        // text stays in place.
        if(message != null)
        {
            final TextView txtMessage = (TextView) rootView.findViewById(R.id.account_login_text);
            if(txtMessage != null )
            {
                txtMessage.setText(message);
            }
        }
        return rootView;
    }

    @Override
    public int getLayoutId() {
        // FragmentNavigator.showDialog looks this value up as a string resource and shows it as
        // the dialog title, which is why a string id is returned here.
        return R.string.login_register;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    protected void loadEventArgument()
    {
        if(getArguments() != null) {
            this.accountEvent = getArguments().getParcelable("eventObject");
        }

    }

    protected void loadMessageArgument()
    {
        if(getArguments() != null) {
            this.message = getArguments().getString("message");
        }
    }

    public void onCancelClicked() {
        // Sets count 2 and posts the event only when the account id is 2, then closes the dialog
        // in every case; accountEvent must already have been loaded in onCreate.
        if(accountEvent.getAccountId() == 2) {
            accountEvent.setCount(2);
            NotificationEventBus.post(accountEvent);
        }
        dismissOrPop();
    }

    protected void bindButtons() {

        if(rootView != null)  {
            View view = rootView.findViewById(R.id.btn_account_login);
            if(view != null){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoginClicked();
                    }
                });
            }

            view = rootView.findViewById(R.id.btn_account_register);
            if(view != null){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRegisterClicked();
                    }
                });
            }

            view = rootView.findViewById(R.id.btn_account_login_cancel);
            if(view != null){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelClicked();

                    }
                });
            }
        }

    }

    protected void onLoginClicked() {
        // This fragment is handed to the sign-in dialog; as an AccountStateListener it receives
        // the outcome through onAccountResult.
        SignInDialogFragment fragment = SignInDialogFragment.newInstance(this);
        FragmentNavigator.showDialog(getFragmentManager(), fragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog itself is cancelled rather than through the cancel button, and
        // repeats the same account-id check and post as onCancelClicked.
        super.onCancel(dialog);
        if(accountEvent.getAccountId() == 2) {
            accountEvent.setCount(2);
            NotificationEventBus.post(accountEvent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so that accountEvent and message are set before the content view
        // is built.
        loadEventArgument();
        loadMessageArgument();
    }

    protected void onRegisterClicked() {
        RegistrationDialogFragment fragment = RegistrationDialogFragment.newInstance(this);
        FragmentNavigator.showDialog(getFragmentManager(), fragment);
    }

    @Override
    public void onAccountResult(boolean notRegistered, boolean notLoggedIn) {
        // The same event object gets count 1 and a selected flag equal to !notRegistered before it
        // is posted.
        accountEvent.setCount(1);
        accountEvent.setSelected(!notRegistered);
        NotificationEventBus.post(accountEvent);
        dismissOrPop();
    }
}
