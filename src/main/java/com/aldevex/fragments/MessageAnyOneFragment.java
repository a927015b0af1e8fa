/*
 * Shows a closable message dialog that callers should display only while a counter kept in app
 * preferences is below three. Each fragment instance adds one to that counter the first time it
 * starts. Closing with the button or by cancelling goes through dismissOrPop.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldevex.BaseApplication;
import com.aldevex.LayoutResources;

public class MessageAnyOneFragment extends BaseDialogFragment {

    public static final String  TAG              = MessageAnyOneFragment.class.getSimpleName();
    /**
     * Preference key for the persisted view count, read by shouldShow and raised by recordSeen.
     */
    final static String         PREF_SEEN_COUNT = "fragment_messageAnyOneSeenCount";

    /**
     * Per-instance flag and not saved to state. onStart runs again after each return to the
     * foreground, but the count rises only once per instance.
     */
    boolean shownThisSession;

    public static MessageAnyOneFragment newInstance() {
        MessageAnyOneFragment instance = new MessageAnyOneFragment();
        instance.setArguments(new Bundle());
        return instance;
    }

    public static boolean shouldShow() {
        SharedPreferences prefs = BaseApplication.getAppPreferences();
        int seenCount = prefs.getInt(PREF_SEEN_COUNT, 0);
        // Seen counts 0, 1 and 2 give true, and 3 or more give false.
        return seenCount < 3 ? true : false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutResources.fragment_message_any_one, container, false);

        if (v != null) {
            View closeButton = v.findViewById(android.R.id.closeButton);
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOrPop();
                    }
                });
            }
        }

        return v;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    void recordSeen()
    {
        SharedPreferences prefs = BaseApplication.getAppPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // Reads the stored count and writes it back plus one. apply() saves asynchronously.
        editor.putInt(PREF_SEEN_COUNT, prefs.getInt(PREF_SEEN_COUNT, 0) + 1);
        editor.apply();
        shownThisSession = true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissOrPop();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!shownThisSession) {
            recordSeen();
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
