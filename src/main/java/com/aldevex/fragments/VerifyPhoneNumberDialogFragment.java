/*
 * Collects a confirmation code typed one character per field into four EditTexts, for a phone
 * number passed through newInstance. Each field's TextWatcher moves the keyboard to the next field
 * on input, or hides it after the last one. Every watcher also enables the submit button only
 * while all four fields are non-empty. A submit click shows the progress view, disables the
 * button, and hands the joined code to the OnCodeSubmitListener as a JsonPrimitive.
 * resetSubmitState reverses that state, and showError shows a message in an alert.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.CustomFontTextView;
import com.aldevex.widgets.ProgressTextView;

public class VerifyPhoneNumberDialogFragment extends BaseDialogFragment {

    public static final String TAG = VerifyPhoneNumberDialogFragment.class.getSimpleName();

    /**
     * If this is null, a submit click still shows progress and disables the button, but nothing is
     * sent.
     */
    OnCodeSubmitListener listener;

    EditText confirmationNumber1, confirmationNumber2, confirmationNumber3, confirmationNumber4;
    String phoneNumber;
    ProgressTextView progressView;
    Button submitButton;

    public interface OnCodeSubmitListener {
        void onSubmit(JsonElement code);
    }

    /**
     * nextView is the field that follows this one. Null marks the last field, where the keyboard
     * is hidden instead.
     */
    private TextWatcher createCodeWatcher(final View nextView) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus moves on only when the field has text, so deleting a character does not
                // move back to the previous field.
                if (!s.toString().isEmpty()) {
                    if (nextView != null) {
                        ViewUtils.setKeyboardVisible(getActivity(), nextView, true);
                    } else {
                        ViewUtils.setKeyboardVisible(getActivity(), getView(), false);
                    }
                }

                // This runs on every change, including deletions, so clearing any field disables
                // submit again.
                submitButton.setEnabled(isFormComplete());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    public static VerifyPhoneNumberDialogFragment newInstance(String phoneNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        VerifyPhoneNumberDialogFragment fragment = new VerifyPhoneNumberDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle intentBundle = getArguments();
        // Reads the number stored by newInstance and shows it in the instructions text.
        phoneNumber = intentBundle.getString("phoneNumber");

        View view = inflater.inflate(LayoutResources.fragment_verify_phone_number, container, false);
        ViewUtils.setKeyboardVisible(view.getContext(), view, true);
        SoftKeyboardPadding.toggleKeyboard(view);

        CustomFontTextView instructions = (CustomFontTextView) view.findViewById(IdResources.instructions);
        // The enter_code string is used as a format pattern with the phone number as its one
        // argument.
        instructions.setText(String.format(getString(StringResources2.enter_code), phoneNumber));

        confirmationNumber1 = (EditText) view.findViewById(IdResources.confirmation_number_1);
        confirmationNumber2 = (EditText) view.findViewById(IdResources.confirmation_number_2);
        confirmationNumber3 = (EditText) view.findViewById(IdResources.confirmation_number_3);
        confirmationNumber4 = (EditText) view.findViewById(IdResources.confirmation_number_4);
        // The watchers chain the fields 1→2→3→4, and the fourth gets null so the keyboard closes
        // after it.
        confirmationNumber1.addTextChangedListener(createCodeWatcher(confirmationNumber2));
        confirmationNumber2.addTextChangedListener(createCodeWatcher(confirmationNumber3));
        confirmationNumber3.addTextChangedListener(createCodeWatcher(confirmationNumber4));
        confirmationNumber4.addTextChangedListener(createCodeWatcher(null));

        submitButton = (Button) view.findViewById(IdResources.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // progressView is assigned further down, before any click can happen.
                progressView.setVisibility(View.VISIBLE);
                progressView.setIsLoading(true);
                submitCode();
            }
        });

        progressView = (ProgressTextView) view.findViewById(IdResources.progress);

        return view;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Once the view exists, the keyboard opens with the first field as its target.
        ViewUtils.setKeyboardVisible(getActivity(), confirmationNumber1, true, 0);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public void setListener(OnCodeSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Only checks that no field is empty, not what characters they hold.
     */
    boolean isFormComplete() {
        return !(confirmationNumber1.getText().toString().isEmpty()
                || confirmationNumber2.getText().toString().isEmpty()
                || confirmationNumber3.getText().toString().isEmpty()
                || confirmationNumber4.getText().toString().isEmpty());
    }

    public void showError(String message) {
        showAlertDialog(getString(StringResources2.error), message, false);
    }

    /**
     * The button is disabled before the callback and stays disabled until resetSubmitState. For
     * example, fields 1, 2, 3, 4 send the JSON string "1234".
     */
    void submitCode() {
        submitButton.setEnabled(false);
        if (listener != null) {
            String code = String.format("%s%s%s%s",
                    confirmationNumber1.getText().toString(),
                    confirmationNumber2.getText().toString(),
                    confirmationNumber3.getText().toString(),
                    confirmationNumber4.getText().toString());
            listener.onSubmit(new JsonPrimitive(code));
        }
    }

    /**
     * Undoes what the submit click set: it stops and hides the progress view and re-enables the
     * button.
     */
    public void resetSubmitState() {
        progressView.setIsLoading(false);
        progressView.setVisibility(View.GONE);
        submitButton.setEnabled(true);
    }
}
