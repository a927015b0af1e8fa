/*
 * Runs a dialog that collects a phone number and hands it to a PhoneListener. The country spinner
 * holds one entry with dial code 1, is selected and disabled, so the prefix stays "+1". While the
 * user types, a watcher enables submit only for valid numbers, the platform formatting watcher
 * reformats, and an input filter caps the digits at ten. Submitting disables the button, shows
 * progress and passes the displayed text to the listener; the host is expected to call
 * resetSubmitState or showError afterwards. An initial number can come from the "phone" field of a
 * JSON object via the fragment arguments.
 */
package com.aldevex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ProgressTextView;

import java.util.ArrayList;
import java.util.List;

public class ConfirmPhoneNumberFragment extends BaseDialogFragment implements AdapterView.OnItemSelectedListener {

    public static final String TAG = ConfirmPhoneNumberFragment.class.getSimpleName();

    private PhoneListener phoneListener;
    /**
     * Prefill value read from the arguments in onCreate and formatted into the input when the view
     * is built.
     */
    private String phone;

    protected TextView countryCode;
    protected EditText phoneInput;
    protected Button submitButton;
    protected ProgressTextView progressView;
    private List<Country> countries;

    /**
     * Equality compares display names only. A Country built with just a name therefore equals the
     * listed entry regardless of its dial code, which is what getDefaultCountryIndex relies on.
     */
    class Country {

        private String dialCode;
        private String name;

        public Country(String name) {
            this(name, "0");
        }

        public Country(String name, String code) {
            this.name = name;
            this.dialCode = code;
        }

        public String getDialCode() {
            return dialCode;
        }

        @Override
        public boolean equals(Object o) {
            return (o != null && o instanceof Country) ?
                    o.toString().equals(this.toString()) : false;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The collapsed spinner uses the bordered layout, while dropdown rows use the platform
     * single-choice dialog row.
     */
    class CountryAdapter extends ArrayAdapter<Country> {

        public CountryAdapter(Context context, List<Country> items) {
            super(context, LayoutResources.spinner_bordered, items);

            this.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        }
    }

    /**
     * Built once, on first call; getString requires the fragment to be attached.
     */
    private List<Country> getCountries() {
        if (countries == null) {
            this.countries = new ArrayList<>();
            this.countries.add(
                new Country(getString(StringResources2.united_states_canada), "1")
            );
        }

        return countries;
    }

    /**
     * Reads the field directly, so getCountries must already have run. It matches by name and
     * yields -1 if no entry matches.
     */
    private int getDefaultCountryIndex() {
        return this.countries.indexOf(
                new Country(getString(StringResources2.united_states_canada)));
    }

    public static ConfirmPhoneNumberFragment newInstance() {
        ConfirmPhoneNumberFragment fragment = new ConfirmPhoneNumberFragment();
        return fragment;
    }

    public static ConfirmPhoneNumberFragment newInstance(JsonObject updateUser) {
        ConfirmPhoneNumberFragment fragment = new ConfirmPhoneNumberFragment();

        Bundle args = new Bundle();

        // The phone is copied only when the key exists and is not JSON null; otherwise the
        // arguments carry no phone.
        if (updateUser.has("phone")) {
            JsonElement phone = updateUser.get("phone");
            if (!phone.isJsonNull()) {
                args.putString("phone", phone.getAsString());
            }
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_confirm_phone_number, container, false);

        ViewUtils.applyInsets(view.getContext(), view, true);
        SoftKeyboardPadding.toggleKeyboard(view);

        CountryAdapter adapter = new CountryAdapter(view.getContext(), this.getCountries());

        countryCode = view.findViewById(IdResources.country_code);
        countryCode.setText("+1");

        Spinner list = view.findViewById(IdResources.country_list);
        list.setAdapter(adapter);
        list.setBackgroundResource(0);
        list.setOnItemSelectedListener(this);
        list.setSelection(this.getDefaultCountryIndex());
        // The spinner is fixed to its only entry, matching the "+1" set above.
        list.setEnabled(false);

        submitButton = view.findViewById(IdResources.submit_button);
        // The handler uses progressView and phoneInput, which are assigned further down; both are
        // set before any click can arrive.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                progressView.setIsLoading(true);

                // The text is sent as displayed, including the formatting characters.
                submitPhone(phoneInput.getText().toString(), countryCode.getText().toString());
            }
        });

        phoneInput = view.findViewById(IdResources.phone_number);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-validated on every change, so deleting digits disables submit again.
                submitButton.setEnabled(PhoneUtils.isValidPhoneNumber(s.toString(), false));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // setText fires both watchers, so a valid prefilled number enables submit at once. The
        // filter is installed afterwards, so it does not apply to the prefill.
        phoneInput.setText(PhoneUtils.formatPhoneNumber(this.phone));
        phoneInput.setFilters(new InputFilter[]{
            new InputFilter() {
                // Caps the field at ten digits in total. For example, if the field already holds 8
                // digits and "6789" is inserted at the end, the budget is 2, and since 4 exceeds
                // it, only "67" is kept.
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    int digits = 10;
                    int nonDigits = 0;
                    int charCount = source.toString().length();

                    // Non-digit characters in the inserted text don't count against the budget, so
                    // they are added to the cut-off point below.
                    nonDigits = charCount - source.toString().replaceAll("\\D+", "").length();
                    // The budget is ten minus the digits already present, with the length of the
                    // replaced range added back.
                    digits = digits - (dest.toString().replaceAll("\\D+", "").length() - (dend - dstart));
                    // An empty result rejects the whole insertion, and null accepts it unchanged,
                    // following the InputFilter contract.
                    if (digits <= 0) return "";
                    if (digits >= end-start) return null;
                    int visibleEnd = digits+start;
                    // Moves the cut back one character so a surrogate pair is never split; if that
                    // leaves nothing, the insertion is rejected.
                    if (Character.isHighSurrogate(source.charAt(visibleEnd-1))) {
                        visibleEnd--;
                        if (visibleEnd==start) return "";
                    }
                    return source.subSequence(start,Math.min(visibleEnd+nonDigits,end));
                }
            }
        });

        progressView = view.findViewById(IdResources.progress);
        return view;
    }


    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public String getFragmentTag() {
        return ConfirmPhoneNumberFragment.TAG;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list that backs the adapter, so with the single entry this
        // shows "+1".
        Country country = this.countries.get(position);
        countryCode.setText(
                String.format("+%s", country.getDialCode())
        );
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the keyboard on the phone field once the view exists, with no delay.
        ViewUtils.setKeyboardVisible(getActivity(), phoneInput, true, 0L);
    }

    public void setPhoneListener(PhoneListener phoneListener) {
        this.phoneListener = phoneListener;
    }

    public void showError(String message) {
        this.showAlertDialog(
                this.getString(StringResources2.error),
                message,
                false
        );
    }

    public interface PhoneListener {
        void onPhoneSubmitted(JsonElement phone);
    }

    protected void submitPhone(String phone, String code) {
        // The keyboard is hidden before the listener runs. The listener receives the phone text
        // wrapped as a JSON string primitive.
        ViewUtils.setKeyboardVisible(getActivity(), phoneInput, false, 0L);

        if (this.phoneListener != null) {
            this.phoneListener.onPhoneSubmitted(new JsonPrimitive(phone));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before createContentView, so the phone is available for the prefill.
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("phone")) {
            this.phone = getArguments().getString("phone");
        }
    }

    /**
     * Undoes the loading state that the submit click set, so the user can try again; it needs the
     * view to have been created.
     */
    public void resetSubmitState() {
        progressView.setIsLoading(false);
        progressView.setVisibility(View.GONE);
        submitButton.setEnabled(true);
    }
}
