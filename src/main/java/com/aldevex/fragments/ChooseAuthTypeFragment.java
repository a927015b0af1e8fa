/*
 * Shows a dialog of four buttons that report the chosen sign-in method to an AuthTypeListener as a
 * string: "mls", "email" or "sms", or null for cancel and for the back key. createContentView
 * wires only the buttons found in the inflated layout and skips any that are absent. The listener
 * is supplied through setListener and may be missing, in which case taps do nothing.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldevex.IdResources;
import com.aldevex.LayoutResources;

public class ChooseAuthTypeFragment extends BaseDialogFragment {

    public static final String TAG = ChooseAuthTypeFragment.class.getSimpleName();

    /**
     * Not stored in the arguments bundle, so it must be set again with setListener after the
     * fragment is recreated, or choices go unreported.
     */
    private AuthTypeListener listener;

    /**
     * Listener for handling auth type selection
     */
    public interface AuthTypeListener {
        void onAuthTypeSelected(String authType);
    }

    /**
     * Attaches an empty arguments Bundle; no options are passed to this dialog.
     */
    public static ChooseAuthTypeFragment newInstance() {
        ChooseAuthTypeFragment fragment = new ChooseAuthTypeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null result means the user backed out, from either the cancel button or the back key.
     */
    private void notifyResult(String result) {
        if(listener != null)
            listener.onAuthTypeSelected(result);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View contentView = inflater.inflate(LayoutResources.fragment_choose_auth_type, container, false);
        if(contentView == null)
            return null;

        View mlsId = contentView.findViewById(IdResources.btn_mls_id);
        if(mlsId != null) {
            mlsId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyResult("mls");
                }
            });
        }

        View email = contentView.findViewById(IdResources.btn_email);
        if(email != null) {
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyResult("email");
                }
            });
        }

        View phoneNumber = contentView.findViewById(IdResources.btn_phone_number);
        if(phoneNumber != null) {
            phoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyResult("sms");
                }
            });
        }

        View cancel = contentView.findViewById(IdResources.btn_cancel);
        if(cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reports null, which is the same result the back key gives.
                    notifyResult(null);
                }
            });
        }

        return contentView;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    public void setListener(AuthTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true after reporting null. Nothing in this class dismisses the dialog, so closing it
     * is left to the listener.
     */
    @Override
    public boolean onBackPressed() {
        notifyResult(null);
        return true;
    }
}
