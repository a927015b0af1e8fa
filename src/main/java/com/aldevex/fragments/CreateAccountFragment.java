/*
 * A dialog fragment that collects the details for a new account. newInstanceFromJson copies
 * optional values from a JSON object into the arguments, onCreate turns them into initial values,
 * and createContentView fills the form with them. One shared TextWatcher rechecks the form on
 * every edit, enabling submit and marking filled fields as selected. submitForm checks the
 * passwords, shows progress, builds a JSON payload and hands it to the listener given through
 * setListener. The fragment never clears its own loading state; resetLoading does that.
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
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ProgressTextView;

public class CreateAccountFragment extends BaseDialogFragment {

	public static final String TAG = CreateAccountFragment.class.getSimpleName();

	public interface CreateAccountListener {
		/**
		 * The payload carries the keys first-name, last-name, email and password.
		 */
		public abstract void onSubmit(JsonElement payload);
	}

	// Values prefilled from the fragment arguments
	private String initialFirstName, initialLastName, initialEmail, initialPhoneNumber;

	/**
	 * Set through setListener; when null, submit still shows progress but sends the payload
	 * nowhere.
	 */
	private CreateAccountListener listener12;

	private EditText confirmPasswordField, emailField, firstNameField, lastNameField, passwordField;
	private ProgressTextView progressView;
	private Button submitButton;

	private boolean isFormValid() {
		// Checks only that each field is filled and the email is valid; matching passwords and the
		// minimum length are checked in submitForm.
		return confirmPasswordField.getText().length() > 0
				&& EmailUtils.isValidEmail(emailField.getText().toString())
				&& firstNameField.getText().length() > 0
				&& lastNameField.getText().length() > 0 && passwordField.getText().length() > 0;
	}

	public static CreateAccountFragment newInstance() {
		return new CreateAccountFragment();
	}

	/**
	 * Each key is copied only when present and not JSON null, under a new name: for example
	 * "first-name" becomes "firstName" and "sms" becomes "phoneNumber".
	 */
	public static CreateAccountFragment newInstanceFromJson(
			JsonObject payload) {
		CreateAccountFragment rv = new CreateAccountFragment();
		Bundle args = new Bundle();

		if (payload.has("email")) {
			JsonElement email = payload.get("email");
			if (!email.isJsonNull()) {
				args.putString("email", email.getAsString());
			}
		}
		if (payload.has("first-name")) {
			JsonElement firstName = payload.get("first-name");
			if (!firstName.isJsonNull()) {
				args.putString("firstName", firstName.getAsString());
			}
		}
		if (payload.has("last-name")) {
			JsonElement lastName = payload.get("last-name");
			if (!lastName.isJsonNull()) {
				args.putString("lastName", lastName.getAsString());
			}
		}
		if (payload.has("sms")) {
			JsonElement sms = payload.get("sms");
			if (!sms.isJsonNull()) {
				args.putString("phoneNumber", sms.getAsString());
			}
		}
		if (payload.has("username")) {
			JsonElement un = payload.get("username");
			if (!un.isJsonNull()) {
				args.putString("username", un.getAsString());
			}
		}
		rv.setArguments(args);
		return rv;
	}

	private void submitForm() {
		ViewUtils.setKeyboardVisible(getActivity(), getView(), false, 0);

		final String password = passwordField.getText().toString();
		final String confirmPassword = confirmPasswordField.getText().toString();

		// The match is checked before the length: "abc"/"abd" reports a mismatch, while
		// "abc"/"abc" reports the length rule because 3 < 6.
		if (!password.equals(confirmPassword)) {
			showError(getString(StringResources.passwords_do_not_match));
			return;
		}

		if (password.length() < 6) {
			showError(getString(StringResources.password_length));
			return;
		}

		// Submit stays disabled until resetLoading is called.
		submitButton.setEnabled(false);
		progressView.setVisibility(View.VISIBLE);
		progressView.setIsLoading(true);

		final String email = emailField.getText().toString();
		final String firstName = firstNameField.getText().toString();
		final String lastName = lastNameField.getText().toString();

		// The prefilled phone number is not sent.
		final JsonObject payload = new JsonObject();
		payload.add("first-name", new JsonPrimitive(firstName));
		payload.add("last-name", new JsonPrimitive(lastName));
		payload.add("email", new JsonPrimitive(email));
		payload.add("password", new JsonPrimitive(password));


		if (listener12 != null) {
			listener12.onSubmit(payload);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
										ViewGroup container,
										Bundle savedInstanceState) {

		final View rootView = inflater.inflate(
				LayoutResources.fragment_on_boarding_create_account, container, false);

		final TextWatcher onChange = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
											int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
										int before, int count) {
				// The watcher uses fields that are assigned further down, so they must all be
				// assigned before setText below fires it.
				submitButton.setEnabled(isFormValid());
				firstNameField.setSelected(firstNameField.getText().length() > 0);
				lastNameField.setSelected(lastNameField.getText().length() > 0);
				confirmPasswordField.setSelected(confirmPasswordField.getText().length() > 0);
				emailField.setSelected(EmailUtils.isValidEmail(emailField.getText().toString()));
				passwordField.setSelected(passwordField.getText().length() > 0);
			}
		};

		submitButton = (Button) rootView.findViewById(IdResources.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});

		// The phone row is shown, as plain text, only when a number came in through the arguments.
		if (initialPhoneNumber != null) {
			rootView.findViewById(IdResources.phone_number_wrapper).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(IdResources.phone_number)).setText(initialPhoneNumber);
		}

		confirmPasswordField = (EditText) rootView.findViewById(IdResources.confirm_password);
		emailField = (EditText) rootView.findViewById(IdResources.email);
		firstNameField = (EditText) rootView.findViewById(IdResources.first_name);
		lastNameField = (EditText) rootView.findViewById(IdResources.last_name);
		passwordField = (EditText) rootView.findViewById(IdResources.password);

		confirmPasswordField.addTextChangedListener(onChange);
		emailField.addTextChangedListener(onChange);
		firstNameField.addTextChangedListener(onChange);
		lastNameField.addTextChangedListener(onChange);
		passwordField.addTextChangedListener(onChange);

		// These setText calls fire the watcher, so prefilled values already set the submit
		// button's state.
		emailField.setText(initialEmail);
		firstNameField.setText(initialFirstName);
		lastNameField.setText(initialLastName);

		progressView = (ProgressTextView) rootView.findViewById(IdResources.progress);
		return rootView;
	}

	@Override
	public int getLayoutId() {
		// Returns 0 instead of a layout resource.
		return 0;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments() != null) {
			if(getArguments().containsKey("email"))
				initialEmail = getArguments().getString("email");

			if(getArguments().containsKey("firstName"))
				initialFirstName = getArguments().getString("firstName");

			if(getArguments().containsKey("lastName"))
				initialLastName = getArguments().getString("lastName");

			if(getArguments().containsKey("phoneNumber"))
				initialPhoneNumber = getArguments().getString("phoneNumber");

			if(getArguments().containsKey("username"))
				getArguments().getString("username");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shows the keyboard on the first name field, with a delay argument of 1000.
		ViewUtils.setKeyboardVisible(getActivity(), firstNameField, true, 1000);
	}

	public void setListener(CreateAccountListener listener) {
		this.listener12 = listener;
	}

	public void showError(String message) {
		// Shows the message in an alert titled with the error string.
		showAlertDialog(getString(StringResources.error), message, false);
	}

	public void resetLoading() {
		// Undoes the loading state set by submitForm so the user can submit again.
		progressView.setIsLoading(false);
		progressView.setVisibility(View.GONE);
		submitButton.setEnabled(true);
	}

}
