/*
 * Runs a four-digit PIN dialog that either unlocks with a stored security PIN or creates a new
 * one. When a callback is given it starts in the unlock state; otherwise it starts in the intro
 * screen, then create, then confirm. Each field's TextWatcher counts filled fields in
 * enteredDigits and, once four are filled, acts according to pinState. It checks the PIN, advances
 * to confirm, or saves the PIN through MlsAuthenticationUtil. The exit paths onPinSuccess,
 * onPinCancelled and onPinLocked each notify the callback and then close the dialog. pinState,
 * pendingPin and incorrectAttempts survive recreation through the saved-instance bundle.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.security.SecurityCallbacks;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.util.KeyboardUtil;
import com.aldevex.util.ViewUtils;

public class PinDialogFragment extends BaseDialogFragment {
    public static final String TAG = PinDialogFragment.class.getSimpleName();
    /**
     * Inflated layout; set once in createContentView, and every view lookup below goes through it.
     */
    private View rootView;
    private EditText firstPinField, secondPinField, thirdPinField, fourthPinField;
    private SecurityCallbacks callback;
    /**
     * pinState holds one of the STATE_ constants below. enteredDigits counts how many fields the
     * watchers have seen filled, and clearPinFields resets it. incorrectAttempts is seeded from
     * the stored failure count, so it carries across dialog sessions until onPinSuccess stores
     * zero.
     */
    int pinState, enteredDigits, incorrectAttempts;
    /**
     * First PIN typed in the create state, kept so the confirm state can compare against it;
     * showCreatePinState resets it to null.
     */
    String pinToMatch;

    /**
     * setCallback runs here, before onCreate, so onCreate can pick the unlock state when a
     * callback exists.
     */
    public static PinDialogFragment newInstance(SecurityCallbacks callback) {
        PinDialogFragment fragment = new PinDialogFragment();
        fragment.setAlert(true);
        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * Hides both the create and field containers and blanks the title, leaving only the success
     * panel visible.
     */
    void showSuccessState() {
        setViewVisible(IdResources.success_container, true);
        setViewVisible(IdResources.create_pin_container, false);
        setViewVisible(IdResources.pin_field_container, false);
        setDialogTitle("");
    }

    /**
     * Unlike the create and confirm states, this does not clear the fields; it only re-enables
     * them and shows the forgot-PIN link.
     */
    void showEnterPinState() {
        setViewVisible(IdResources.create_pin_container, false);
        setViewVisible(IdResources.forgot_password_button, true);
        setDialogTitle(getString(StringResources2.enter_security_pin));
        setPinFieldsEnabled(true);
        if (firstPinField != null) {
            KeyboardUtil.toggleKeyboard(firstPinField);
        }
    }

    void setViewVisible(int id, boolean visible) {
        if (rootView != null) {
            View view = rootView.findViewById(id);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The PIN is built from the current text of all four fields, so this is only meaningful once
     * four digits are entered.
     */
    boolean isPinValid() {
        return MlsAuthenticationUtil.isSecurityPinValid(getEnteredPin());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each field is tagged true so its watcher can skip the first empty-text event it sees
        // before any digit has been typed (see clearTagIfSet). Each watcher is also given the next
        // field to move the keyboard to; the last field gets null.
        rootView = inflater.inflate(LayoutResources.fragment_mls_security_pin, container, false);
        if (rootView != null) {
            firstPinField = rootView.findViewById(IdResources.pin_number_1);
            secondPinField = rootView.findViewById(IdResources.pin_number_2);
            thirdPinField = rootView.findViewById(IdResources.pin_number_3);
            fourthPinField = rootView.findViewById(IdResources.pin_number_4);

            if (firstPinField != null) {
                firstPinField.setTag(true);
                firstPinField.addTextChangedListener(createPinWatcher(firstPinField, secondPinField));
            }
            if (secondPinField != null) {
                secondPinField.setTag(true);
                secondPinField.addTextChangedListener(createPinWatcher(secondPinField, thirdPinField));
            }
            if (thirdPinField != null) {
                thirdPinField.setTag(true);
                thirdPinField.addTextChangedListener(createPinWatcher(thirdPinField, fourthPinField));
            }
            if (fourthPinField != null) {
                fourthPinField.setTag(true);
                fourthPinField.addTextChangedListener(createPinWatcher(fourthPinField, null));
            }

            View button = rootView.findViewById(IdResources.button_create_pin_confirm);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setState(STATE_CREATE);
                    }
                });
            }
            button = rootView.findViewById(IdResources.button_create_pin_cancel);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPinCancelled();
                    }
                });
            }

            // The close button on the result panels reports success to the callback.
            button = rootView.findViewById(android.R.id.closeButton);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPinSuccess();
                    }
                });
            }

            button = rootView.findViewById(android.R.id.button1);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPinLocked();
                    }
                });
            }

            button = rootView.findViewById(IdResources.forgot_password_button);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showForgotPinDialog();
                    }
                });
            }

            // Shows the warning immediately when earlier failures were stored or restored, before
            // any digit is typed.
            if (incorrectAttempts > 0) {
                showRemainingAttempts();
            }

            // Rebuilds the visible screen for the current state, which onCreate may have restored
            // from the bundle.
            setState(pinState);
        }
        return rootView;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return StringResources2.enter_security_pin;
    }

    /**
     * Any value not matched here, including STATE_UNLOCK, shows the enter-PIN screen. pinState is
     * assigned after the screen change, so the show methods run while the old state is still
     * recorded.
     */
    void setState(int state) {
        if (state == STATE_INIT) {
            showInitialState();
        } else if (state == STATE_CREATE) {
            showCreatePinState();
        } else if (state == STATE_CONFIRM) {
            showConfirmPinState();
        } else if (state == STATE_FAIL) {
            showFailureState();
        } else if (state == STATE_SUCCESS) {
            showSuccessState();
        } else  {
            showEnterPinState();
        }
        pinState = state;
    }

    /**
     * Each setText("") fires that field's watcher with empty text, which may decrement
     * enteredDigits. The final assignment to zero makes the count exact however many decrements
     * happened. Focus ends on the first field.
     */
    void clearPinFields() {
        if (fourthPinField != null) {
            fourthPinField.setText("");
        }
        if (thirdPinField != null) {
            thirdPinField.setText("");
        }
        if (secondPinField != null) {
            secondPinField.setText("");
        }
        if (firstPinField != null) {
            firstPinField.setText("");
            firstPinField.requestFocus();
        }
        enteredDigits = 0;
    }

    /**
     * Counts each transition of a field to non-empty as one digit and each transition back to
     * empty as one removal. Example: in the create state, typing 1, 2, 3, 4 raises enteredDigits
     * to 4 on the fourth field, which stores "1234" in pinToMatch and switches to confirm.
     */
    TextWatcher createPinWatcher(final View field, final View next) {
        return new TextWatcher() {

            // Returns true only the first time it runs for a field still carrying the true tag
            // from createContentView, and removes the tag.
            private boolean clearTagIfSet() {
                if (field != null) {
                    Object tag = field.getTag();
                    if (tag != null && tag instanceof Boolean && (Boolean) tag) {
                        field.setTag(null);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    ++enteredDigits;
                    if (next != null) {
                        // Moves focus and keyboard to the following field so digits can be typed
                        // without tapping.
                        ViewUtils.setKeyboardVisible(getActivity(), next, true);
                    }
                    // Uses >= rather than == so a count that overshoots still triggers the check.
                    if (enteredDigits >= 4) {
                        if (pinState == STATE_UNLOCK) {
                            if (isPinValid()) {
                                MlsAuthenticationUtil.updateLastLogin();
                                onPinSuccess();
                            } else {
                                // With PIN_LOCK_LIMIT 5, wrong entries one to four clear the
                                // fields and show the remaining count (4, 3, 2, 1). The fifth
                                // wrong entry locks the dialog. The count is persisted only by
                                // onPinCancelled and onPinSuccess.
                                if (++incorrectAttempts < PIN_LOCK_LIMIT) {
                                    clearPinFields();
                                    showRemainingAttempts();
                                } else {
                                    MlsAuthenticationUtil.setSecurityPinInactive(false);
                                    onPinLocked();
                                }
                            }
                        } else if (pinState == STATE_CREATE) {
                            pinToMatch = getEnteredPin();
                            // setState clears the fields, and those nested watcher calls reset
                            // enteredDigits before this watcher continues.
                            setState(STATE_CONFIRM);
                        } else if (pinState == STATE_CONFIRM) {
                            String pin = getEnteredPin();
                            if (pin.equals(pinToMatch)) {
                                MlsAuthenticationUtil.setSecurityPinInactive(true);
                                MlsAuthenticationUtil.saveSecurityPin(pin);
                                // The PIN is saved before restoreCredentials is tried. If that
                                // returns false, the failure screen is shown and the just-saved
                                // PIN is cleared again.
                                if (MlsAuthenticationUtil.restoreCredentials()) {
                                    setState(STATE_SUCCESS);
                                } else {
                                    setState(STATE_FAIL);
                                    MlsAuthenticationUtil.clearSecurityPin();
                                }
                            } else {
                                //matching pins failed
                                clearPinFields();
                                showError("PIN Doesn't Match");
                            }
                        }
                    }
                    // Runs after a digit is handled so later empty events on this field are
                    // counted as removals.
                    clearTagIfSet();
                } else if (enteredDigits > 0) {
                    // The first empty event on a never-filled field is ignored; otherwise the
                    // counter drops by one.
                    if (clearTagIfSet()) {
                        return;
                    }
                    --enteredDigits;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Fields that are missing or not TextViews contribute an empty string, so the result can be
     * shorter than four characters.
     */
    String getEnteredPin() {
        return "" + getFieldText(firstPinField)
                + getFieldText(secondPinField)
                + getFieldText(thirdPinField)
                + getFieldText(fourthPinField);
    }

    String getFieldText(View view) {
        if (view != null && view instanceof TextView) {
            return ((TextView)view).getText().toString();
        }
        return "";
    }

    /**
     * Confirming clears the stored PIN and takes the locked exit; cancelling just closes this
     * alert.
     */
    void showForgotPinDialog() {
        if (getActivity() != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle(StringResources2.forgot_pin_title);
            builder.setMessage(StringResources2.forgot_pin_message);
            builder.setPositiveButton(StringResources2.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MlsAuthenticationUtil.clearSecurityPin();
                    onPinLocked();
                }
            });
            builder.setNegativeButton(StringResources2.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Steps back one screen through the create flow. It cancels from unlock and returns false for
     * other states so the caller can handle the back press.
     */
    @Override
    public boolean onBackPressed() {
        if (pinState == STATE_UNLOCK) {
            onPinCancelled();
            return true;
        }
        if (pinState == STATE_CONFIRM) {
            setState(STATE_CREATE);
            return true;
        }
        if (pinState == STATE_CREATE) {
            setState(STATE_INIT);
            return true;
        }
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onPinCancelled();
    }

    /**
     * Only pinState, pinToMatch and incorrectAttempts are read from the bundle; callback is held
     * only in its field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pinState = savedInstanceState.getInt("fragmentState");
            pinToMatch = savedInstanceState.getString("pinToMatch");
            incorrectAttempts = savedInstanceState.getInt("incorrectAttemptCount");
        } else {
            // With no saved state, a callback means unlocking an existing PIN and its absence
            // means creating one.
            pinState = callback == null ? STATE_INIT : STATE_UNLOCK;
            incorrectAttempts = MlsAuthenticationUtil.getSecurityPinFailures();
            if (pinState == STATE_UNLOCK) {
                setSoftInputAdjust(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentState", pinState);
        outState.putString("pinToMatch", pinToMatch);
        outState.putInt("incorrectAttemptCount", incorrectAttempts);
    }

    /**
     * Stores the current failure count so the next unlock dialog starts from it.
     */
    void onPinCancelled() {
        if (callback != null) {
            callback.onAuthenticationCancelled();
        }
        MlsAuthenticationUtil.setSecurityPinFailures(incorrectAttempts);
        dismissOrPop();
    }

    void onPinLocked() {
        if (callback != null) {
            callback.onError();
        }
        dismissOrPop();
    }

    void onPinSuccess() {
        if (callback != null) {
            callback.onAuthenticated();
        }
        MlsAuthenticationUtil.setSecurityPinFailures(0);
        dismissOrPop();
    }

    public void setCallback(SecurityCallbacks callback) {
        this.callback = callback;
    }

    /**
     * Applies to every EditText child of the field container. Disabled fields show their position
     * as a hint: index 0 shows "1" and index 3 shows "4". Enabled fields show an empty hint.
     */
    void setPinFieldsEnabled(boolean enabled) {
        ViewGroup parent = (ViewGroup) rootView.findViewById(IdResources.pin_field_container);
        for (int i=0; i<parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != null && child instanceof EditText) {
                EditText editText = (EditText)child;
                editText.setEnabled(enabled);
                editText.setFocusable(enabled);
                editText.setFocusableInTouchMode(enabled);
                editText.setHint((!enabled ? (i+1) : "") + "");
            }
        }
    }

    /**
     * Uses the same layout as the create state but keeps pinToMatch. It leaves the fields' enabled
     * state as the create state set it.
     */
    void showConfirmPinState() {
        setViewVisible(IdResources.create_pin_container, true);
        setViewVisible(IdResources.button_create_pin_confirm, false);
        setViewVisible(IdResources.button_create_pin_cancel, false);
        setViewVisible(android.R.id.text1, false);
        setViewVisible(android.R.id.text2, true);
        setViewVisible(IdResources.error_text, false);
        setDialogTitle(getString(StringResources2.confirm_your_pin));
        clearPinFields();
        if (firstPinField != null) {
            KeyboardUtil.toggleKeyboard(firstPinField);
        }
    }

    void showCreatePinState() {
        setViewVisible(IdResources.create_pin_container, true);
        setViewVisible(IdResources.button_create_pin_confirm, false);
        setViewVisible(IdResources.button_create_pin_cancel, false);
        setViewVisible(android.R.id.text1, false);
        setViewVisible(android.R.id.text2, true);
        setViewVisible(IdResources.error_text, false);
        setDialogTitle(getString(StringResources2.create_pin_title));
        // Dropped here so a PIN from an earlier pass through create is not compared in confirm.
        pinToMatch = null;
        setPinFieldsEnabled(true);
        clearPinFields();
        if (firstPinField != null) {
            KeyboardUtil.toggleKeyboard(firstPinField);
        }
    }

    /**
     * Fields are disabled and numbered here; the user must press the confirm button to enter the
     * create state.
     */
    void showInitialState() {
        setViewVisible(IdResources.create_pin_container, true);
        setViewVisible(IdResources.button_create_pin_confirm, true);
        setViewVisible(IdResources.button_create_pin_cancel, true);
        setViewVisible(android.R.id.text1, true);
        setViewVisible(android.R.id.text2, false);
        setViewVisible(IdResources.error_text, false);
        setDialogTitle(getString(StringResources2.create_pin_title));
        setPinFieldsEnabled(false);
        clearPinFields();
    }

    /**
     * Marks all four fields and the error label with the generic error style, then sets the
     * message; nothing is shown if the label is missing.
     */
    void showError(String message) {
        TextView textView = (TextView) rootView.findViewById(IdResources.error_text);
        if (textView != null) {
            ViewUtils.highlightError(ViewUtils.ErrorType.Generic, textView, firstPinField, secondPinField, thirdPinField, fourthPinField);
            ViewUtils.showErrorText(message, textView);
        }
    }

    void showFailureState() {
        setViewVisible(IdResources.failure_container, true);
        setViewVisible(IdResources.create_pin_container, false);
        setViewVisible(IdResources.pin_field_container, false);
        setDialogTitle("");
    }

    /**
     * Example: after 2 wrong entries, 5 - 2 = 3 gives "Incorrect PIN. 3 Remaining Attempts"; at 1
     * remaining the trailing "s" is dropped.
     */
    void showRemainingAttempts() {
        int remaining = PIN_LOCK_LIMIT - incorrectAttempts;
        showError("Incorrect PIN. " + remaining + " Remaining Attempt" + (remaining == 1 ? "" : "s"));
    }

    /**
     * setState and the watcher compare these by value, so each must stay distinct; they are also
     * what is written to the bundle.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_CREATE = 1;
    public static final int STATE_CONFIRM = 2;
    public static final int STATE_FAIL = 4;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_UNLOCK = 5;
    public static final int PIN_LOCK_LIMIT = 5;
}
