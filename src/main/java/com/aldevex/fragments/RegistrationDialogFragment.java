/*
 * Builds a registration form from a configured list of field bundles, then validates, collects and
 * submits the entries in the background. It stores the resulting credentials and either logs in
 * automatically or reports success straight away. createContentView calls addFormFields, which
 * fills inputLayouts keyed by each field's urlParameter. A click runs collectFormData, which calls
 * validateField for each field, then the terms dialog if configured, then submitRegistration.
 * RegistrationTask saves credentials and hands off to handleRegistrationResult, which ends in
 * LoginTask or an alert and finally onRegistrationComplete. formValues carries typed text across
 * recreation, and formData holds the collected map between the click and acceptance of the terms.
 */
package com.aldevex.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.branding.AgentBranding;
import com.aldevex.config.AppConfig;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.events.OpenUrlEvent;
import com.aldevex.events.UserAccountEvent;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.LoginClient;
import com.aldevex.http.RegistrationClient;
import com.aldevex.models.Login;
import com.aldevex.models.ResponseStatus;
import com.aldevex.session.SessionManager;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.util.ViewUtils;
import com.aldevex.util.account.AccountStateListener;
import com.aldevex.widgets.ProgressButton;
import com.aldevex.widgets.links.LinkClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Dialog Fragment to allow user registration
 */
public class RegistrationDialogFragment extends BaseDialogFragment
{
	/**
	 * Returned by getFragmentTag.
	 */
	public static final String TAG = RegistrationDialogFragment.class.getSimpleName();

	protected View rootView;
	protected RegistrationTask registrationTask;
	private LoginTask loginTask;
	protected ProgressButton registerButton;
	protected AppConfig config;
	protected AccountStateListener listener;
	/**
	 * Latest map built by collectFormData, or null when validation failed; it is kept so the terms
	 * callback can add its flag before submitting, and RegistrationTask later adds "agentId" to
	 * this same map.
	 */
	protected HashMap<String, String> formData;
	/**
	 * Raw field text keyed by urlParameter; onSaveInstanceState fills it and createContentView
	 * restores it so addFormFields can refill the fields.
	 */
	protected HashMap<String, String> formValues = new HashMap<String, String>();
	/**
	 * Holds only fields that have a urlParameter and an EditText; collectFormData and
	 * emailFieldMatches look values up by these keys.
	 */
	protected HashMap<String, TextInputLayout> inputLayouts = new HashMap<String, TextInputLayout>();
	/**
	 * Captured in onCreate; saveCredentials runs on the worker thread and uses this instead of the
	 * fragment's activity.
	 */
	private Context appContext;

	/**
	 * @return true if the specified value matches the value of one of the email fields for registration
	 */
	private boolean emailFieldMatches(String value)
	{
		// Looks under "email_address" first and falls back to "email_address_1", matching the keys
		// saveCredentials reads.
		TextInputLayout view = inputLayouts.get("email_address");
		if (view == null)
			view = inputLayouts.get("email_address_1");
		if (view != null && view.getEditText() != null)
		{
			// Lets a phone field pass validation when its value equals the current email entry.
			return PhoneUtils.isEqual(value, view.getEditText().getText().toString());
		}
		return false;
	}

	/**
	 * Walks the configured fields in order and returns null at the first failure: an invalid field
	 * (which is focused), mismatched passwords or a missing required phone. Otherwise it returns
	 * urlParameter to trimmed value, plus the fixed app, market and agent_id entries.
	 */
	private HashMap<String, String> collectFormData()
	{
		SharedPreferences settings = getActivity().getSharedPreferences("APP_PREFS", 0);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("app", "android");
		data.put("market", String.valueOf(config.getInt("mraMarketNumber")));
		// agent_id defaults to an empty string when no agent has been stored.
		data.put("agent_id", settings.getString("agentId", ""));

		String password = null;
		String passwordRepeat = null;
		boolean phoneEntered = false;

		// Same list addFormFields used, so every urlParameter here matches a key in inputLayouts.
		ArrayList<Bundle> fieldList = config.getBundleList("mraUserRegistrationFieldList");
		for (Bundle field : fieldList)
		{
			String urlField = field.getString("urlParameter");
			// Fields with no built view are skipped entirely and neither validated nor sent.
			TextInputLayout view = inputLayouts.get(urlField);

			// save form data
			if (view != null && view.getEditText() != null)
			{
				TextView data_field = view.getEditText();

				// Trimmed before validation and storage, so " abc " is checked and sent as "abc".
				String value = data_field.getText().toString().trim();
				// Validate the field
				boolean valid = validateField(field, view, value);
				// validateField has already set the error on the layout, so only focus and the
				// early exit are needed here.
				if (!valid)
				{
					data_field.requestFocus();
					return null;
				}

				if (urlField != null)
				{
					if (urlField.equalsIgnoreCase("password"))
					{
						password = value;
					} else if (urlField.equalsIgnoreCase("password_repeat"))
					{
						passwordRepeat = value;
					} else if (urlField.endsWith("phone"))
					{
						// Any key ending in "phone", such as "phone" or "home_phone", counts as
						// entered once it is non-empty.
						if (value.length() > 0)
						{
							phoneEntered = true;
						}
					}
					// The repeat value is only used for the comparison below and is never sent.
					if (!urlField.equalsIgnoreCase("password_repeat"))
						data.put(urlField, value);
				}
			}
		}

		// Applies whenever a "password" field exists; with no repeat field, passwordRepeat stays
		// null, so any password fails the match.
		if (password != null && !password.equals(passwordRepeat))
		{
			showMessage(StringResources.warning, StringResources.passwords_do_not_match);
			return null;
		}

		// An empty optional phone can pass validateField, so the required-phone rule is enforced
		// here across all phone fields together.
		if (config.getBoolean("mraRequireRegistrationPhone") && phoneEntered == false)
		{
			showMessage(StringResources.warning, StringResources.missing_phone);
			return null;
		}

		String v1AgentId = settings.getString("agentId", null);
		if(!TextUtils.isEmpty(v1AgentId)){
			data.put("agent_id", v1AgentId);
		}

		return data;
	}

	/**
	 * Without a listener, the outcome is posted on NotificationEventBus instead.
	 */
	public static RegistrationDialogFragment newInstance()
	{
		return newInstance(null);
	}

	/**
	 * With a listener the instance is retained across configuration changes, so the listener
	 * reference survives, and soft-input adjustment is turned on.
	 */
	public static RegistrationDialogFragment newInstance(AccountStateListener listener)
	{
		RegistrationDialogFragment instance = new RegistrationDialogFragment();
		Bundle b = new Bundle();
		instance.setArguments(b);
		if (listener != null)
		{
			instance.setListener(listener);
			instance.setRetainInstance(true);
			instance.setSoftInputAdjust(true);
		}
		return instance;
	}

	/**
	 * Shared failure path for both tasks: stops the button spinner and shows the message.
	 */
	private void onLoginFailed(String errorMessage)
	{
		if (registerButton != null)
			registerButton.setIsLoading(false);
		showErrorText(errorMessage, false);
	}

	/**
	 * Uses the username and password that saveCredentials stored; the password is only stored when
	 * login was not skipped. Nothing starts if the fragment has no context.
	 */
	private void startAutoLogin()
	{
		Context context = getContext();
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences("APP_PREFS", 0);
			String username = settings.getString("username", "");
			String password = settings.getString("password", "");
			loginTask = new LoginTask(username, password);
			loginTask.execute();
		}
	}

	/**
	 * Represents an asynchronous login task used to authenticate
	 * the user.
	 */
	private class LoginTask extends android.os.AsyncTask<Void, Void, String>
	{
		private final String username;
		private final String password;

		LoginTask(String username, String password)
		{
			super();
			this.username = username;
			this.password = password;
		}

		/**
		 * Success is signalled by returning null, and every failure path assigns a message; the
		 * session is saved only on a "success" status.
		 */
		@Override
		protected String doInBackground(Void... params)
		{
			String errorMessage = null;
			try
			{
				LoginClient client = new LoginClient();
				Login result = client.login(username, password);
				// A null result, a null status or any status other than "success" counts as
				// failure; the server's message is preferred, with a generic one as fallback.
				if (result == null || result.getStatus() == null || !"success".equals(result.getStatus()))
				{
					errorMessage = "";
					if (result != null)
						errorMessage = result.getErrorMessage();
					if (TextUtils.isEmpty(errorMessage))
						errorMessage = getStringOrNull(StringResources.an_error_has_occurred);
				}
				else
					SessionManager.saveSession(username, password, result, true);
			} catch (IOException e)
			{
				errorMessage = getStringOrNull(StringResources.network_problem);
				Timber.d("Error signing in user", e);
			} catch (AldeVexException e)
			{
				errorMessage = getStringOrNull(StringResources.an_error_has_occurred);
				Timber.d("Error signing in user", e);
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String errorMessage)
		{
			// A null message means the login succeeded, so completion is reported with
			// skipAutoLogin false.
			if (errorMessage == null)
				onRegistrationComplete(false);
			else
				onLoginFailed(errorMessage);
		}
	}

	/**
	 * Accepts 6 to 25 ASCII letters or digits, and matches() requires the whole string: "abc12"
	 * fails as too short and "abc-123" fails on the hyphen.
	 */
	protected boolean isValidPassword(String password)
	{
		Pattern p = Pattern.compile("[a-zA-Z0-9]{6,25}");
		Matcher m = p.matcher(password);
		return m.matches();

	}

	/**
	 * Exactly five digits, so "12345-6789" fails.
	 */
	protected boolean isValidZipCode(String zipCode)
	{
		Pattern p = Pattern.compile("[0-9]{5}");
		Matcher m = p.matcher(zipCode);
		return m.matches();

	}

	/**
	 * Posts the form and, on success, saves credentials on the worker thread before onPostExecute
	 * runs.
	 */
	public class RegistrationTask extends AsyncTask<Void, Void, String>
	{
		private Map<String, String> formData;
		/**
		 * dialogMessage and skipAutoLogin are set in doInBackground and read in onPostExecute.
		 */
		private String dialogMessage = null;
		private boolean skipAutoLogin = false;

		public RegistrationTask(Map<String, String> data)
		{
			this.formData = data;
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			String errorMessage = null;
			RegistrationClient client = new RegistrationClient();
			try
			{
				ResponseStatus result = client.register(config.getString("mraUserRegistrationUrl"), formData);
				if (result != null)
				{
					// Any status but "success" is an error; the server's error text wins, with a
					// generic message as fallback.
					if (result.getStatus() == null || !result.getStatus().equals("success"))
					{
						if (result.getError() != null)
							errorMessage = result.getError();
						else
							errorMessage = getStringOrNull(StringResources.an_error_has_occurred);
					} else
					{
						dialogMessage = result.getDialogMessage();
						skipAutoLogin = result.shouldSkipAutoLogin();
						// Stored under "agentId", not the submitted "agent_id", because
						// saveCredentials reads this key to persist the agent and load its
						// branding.
						formData.put("agentId", result.getAgentId());
						// Login is skipped when the server asks for it or the config requires a
						// manual login; saveCredentials then omits the password and sets loggedIn
						// false.
						saveCredentials(formData, skipAutoLogin || config.getBoolean("mraRequireManualLogin"));
					}
				}
			} catch (IOException e)
			{
				errorMessage = getStringOrNull(StringResources.network_problem);
				e.printStackTrace();
			} catch (AldeVexException e)
			{
				errorMessage = getStringOrNull(StringResources.an_error_has_occurred);
				e.printStackTrace();
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A null result means success; the server's dialog message decides between auto-login
			// and an alert.
			if (result == null)
			{
				handleRegistrationResult(dialogMessage, skipAutoLogin);
			} else
				onLoginFailed(result);
		}

	}

	/**
	 * Restores formValues before the fields are built so that addFormFields can refill them. It
	 * hides the header when shown as an alert, builds the fields, wires the register button and
	 * sets up the terms link.
	 */
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(LayoutResources.fragment_register, container, false);
		if (rootView != null)
		{
			if (savedInstanceState != null)
			{
				// Replaces the empty map with the values saved in onSaveInstanceState under the
				// same "formData" key.
				formValues = (HashMap<String, String>) savedInstanceState.getSerializable("formData");
			}
			if (isAlert())
			{
				View som = rootView.findViewById(IdResources.view_header);
				if (som != null)
					som.setVisibility(View.GONE);
			}

			ArrayList<Bundle> fieldList = config.getBundleList("mraUserRegistrationFieldList");
			if (fieldList != null)
				addFormFields(fieldList, rootView);

			// initialize the register button
			registerButton = (ProgressButton) rootView.findViewById(IdResources.btn_register);
			if (registerButton != null)
			{
				registerButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onRegisterClicked();
					}
				});
			}

			TextView termsTextAndLink = (TextView) rootView.findViewById(IdResources.terms_conditions_text_and_link);
			// When a terms URL is configured, the link text is built from the app name and the
			// URL. A click posts an OpenUrlEvent to the event bus instead of opening the URL here;
			// with no URL the text is hidden.
			String termsUrl = AppConfig.getInstance().getString("mraTermsOfUseUrl");
			String appName = AppConfig.getInstance().getAppName();
			if (termsTextAndLink != null)
			{
				if (termsUrl != null)
				{
					// add url to link text and setup click listener
					CharSequence termsLinkText = ViewUtils.createLinkedText(getString(StringResources.registration_terms_and_link_text, appName, termsUrl), new LinkClickListener()
					{
						@Override
						public void onLinkClick(String href)
						{
							NotificationEventBus.post(new OpenUrlEvent(href, StringResources.terms_of_use));
						}
					});
					termsTextAndLink.setText(termsLinkText);
					termsTextAndLink.setMovementMethod(LinkMovementMethod.getInstance());
				} else
				{
					termsTextAndLink.setVisibility(View.GONE);
				}
			}

		}
		return rootView;
	}

	@Override
	public String getFragmentTag()
	{
		return TAG;
	}

	@Override
	public int getPlainContainerId()
	{
		return IdResources.user_account_fragment_container;
	}

	@Override
	public int getLayoutId()
	{
		return StringResources.register;
	}

	/**
	 * Inflated without a parent so the caller can add it; the id is the field's 1-based position
	 * in the configured list, from addFormFields.
	 */
	protected TextInputLayout createInputLayout(int fieldId, String displayName)
	{
		// inflate the layout and add id
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		TextInputLayout view = (TextInputLayout) inflater.inflate(LayoutResources.view_text_input_layout, null, false);
		view.setHint(displayName);
		view.setId(fieldId);
		view.setSaveEnabled(true);
		return view;
	}

	/**
	 * Hides the keyboard, then collects the form. With terms required, submission is deferred to
	 * the terms dialog's accept callback. The analytics event fires once the form is valid, before
	 * terms are accepted, and is labelled "vow registration" only with a listener and a configured
	 * vow terms URL.
	 */
	protected void onRegisterClicked()
	{
		SoftKeyboardPadding.hideKeyboard(rootView);

		formData = collectFormData();
		if (formData != null)
		{
			if (config.getBoolean("mraRequireTermsOnRegistration"))
				showTermsDialog();
			else
				submitRegistration(formData);
			HsAnalytics.trackEvent("account", (listener != null && !TextUtils.isEmpty(config.getString("mraVowTermsUrl"))) ? "vow registration" : "register");
		}
	}

	/**
	 * With no server message, no vow text and the finished alert turned off, it auto-logs in or
	 * completes directly. Otherwise an alert is shown and completion waits for OK; auto-login
	 * never starts on the alert path.
	 */
	protected void handleRegistrationResult(String dialogMessage, boolean skipAutoLogin)
	{
		String vowMessage = config.getString("mraVowInstructionText");
		boolean showFinished = config.getBoolean("mraShowRegistrationFinishedAlert");

		if (TextUtils.isEmpty(dialogMessage) && TextUtils.isEmpty(vowMessage) && !showFinished)
		{
			// Login
			if (!skipAutoLogin)
				startAutoLogin();
			else
				onRegistrationComplete(skipAutoLogin);
		} else
		{
			String title;
			String message;
			// Title and message choice: a server message gets the activation title; with no server
			// message and no vow text, the activation title and message are used; vow text alone
			// gets the account-created title.
			if (!TextUtils.isEmpty(dialogMessage))
			{
				title = getStringOrNull(StringResources.activate_account_title);
				message = dialogMessage;

			} else
			{
				title = getStringOrNull(StringResources.account_created_title);
				if (TextUtils.isEmpty(vowMessage))
				{
					title = getStringOrNull(StringResources.activate_account_title);
					message = getStringOrNull(StringResources.activate_account_message);
				} else
					message = vowMessage;
			}

			// Show an alert dialog that the account was created successfully
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Not cancelable, so OK is the only way out and onRegistrationComplete always runs
			// after the alert.
			builder.setTitle(title).setMessage(message).setCancelable(false).setNeutralButton(getStringOrNull(StringResources.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					onRegistrationComplete(skipAutoLogin);
				}
			});
			builder.show();

		}
	}

	/**
	 * ORs the named action into the existing options; an unrecognised name returns them unchanged.
	 */
	protected int applyImeOption(int imeOption, String imeOptionName)
	{
		if (imeOptionName.equalsIgnoreCase("next"))
		{
			imeOption |= EditorInfo.IME_ACTION_NEXT;
		} else if (imeOptionName.equalsIgnoreCase("done"))
		{
			imeOption |= EditorInfo.IME_ACTION_DONE;
		} else if (imeOptionName.equalsIgnoreCase("search"))
		{
			imeOption |= EditorInfo.IME_ACTION_SEARCH;
		} else if (imeOptionName.equalsIgnoreCase("send"))
		{
			imeOption |= EditorInfo.IME_ACTION_SEND;
		}
		return imeOption;
	}

	/**
	 * Three independent steps. The class is ORed into the layout's existing type, autocorrect is
	 * cleared unless the value is "yes", and all capitalisation flags are cleared for null or
	 * "none". Example: "email", null, "words" gives text plus email variation, no autocorrect and
	 * cap words. An unknown inType leaves the class unchanged.
	 */
	protected int applyInputType(int inputType, String inType, String autoType, String capType)
	{
		if (inType == null || inType.equalsIgnoreCase("default"))
		{
			inputType |= InputType.TYPE_CLASS_TEXT;
		} else if (inType.equalsIgnoreCase("email"))
		{
			// TYPE_CLASS_TEXT and TYPE_TEXT_VARIATION_EMAIL_ADDRESS
			inputType |= (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (inType.equalsIgnoreCase("number"))
		{
			inputType |= InputType.TYPE_CLASS_NUMBER;
		} else if (inType.equalsIgnoreCase("name"))
		{
			// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PERSON_NAME
			inputType |= (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		} else if (inType.equalsIgnoreCase("password"))
		{
			// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
			inputType |= (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (inType.equalsIgnoreCase("phone"))
		{
			inputType |= InputType.TYPE_CLASS_PHONE;
		}

		if (autoType == null || autoType.equalsIgnoreCase("no"))
		{
			// set to not autocorrect
			inputType &= ~InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		} else if (autoType.equalsIgnoreCase("yes"))
		{
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		}

		if (capType == null || capType.equalsIgnoreCase("none"))
		{
			// remove all capitalization
			inputType &= ~(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		} else if (capType.equalsIgnoreCase("words"))
		{
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		} else if (capType.equalsIgnoreCase("sentences"))
		{
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}

		return inputType;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Hides the keyboard when the dialog is dismissed by cancelling.
		SoftKeyboardPadding.hideKeyboard(rootView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// config and appContext must be set here, before createContentView and the tasks use them.
		config = AppConfig.getInstance();
		appContext = getActivity().getApplicationContext();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		// Copies the current text of every built field into formValues, overwriting earlier
		// entries for the same key.
		for (HashMap.Entry<String, TextInputLayout> entry : inputLayouts.entrySet())
		{
			TextInputLayout view = entry.getValue();
			if (view != null && view.getEditText() != null)
			{
				formValues.put(entry.getKey(), view.getEditText().getText().toString());

			}
		}
		state.putSerializable("formData", formValues);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Cancels pending work when the fragment stops; preferences already written by
		// saveCredentials stay written.
		TaskUtils.cancelTask(registrationTask, true);
		TaskUtils.cancelTask(loginTask, true);
	}

	/**
	 * A listener receives the skip flag and whether terms were required; without one, a REGISTER
	 * SUCCESSFUL event is posted. The fragment closes itself only when shown as an alert.
	 */
	protected void onRegistrationComplete(boolean skipAutoLogin)
	{
		if (registerButton != null)
			registerButton.setIsLoading(false);
		// Report the result
		if (listener != null)
			listener.onAccountResult(skipAutoLogin, config.getBoolean("mraRequireTermsOnRegistration"));
		else
			NotificationEventBus.post(new UserAccountEvent(UserAccountEvent.UserAccountAction.REGISTER, UserAccountEvent.UserAccountResult.SUCCESSFUL, skipAutoLogin));

		if (isAlert())
			dismissOrPop();
	}

	/**
	 * Writes to APP_PREFS. The email comes from either email key, the username falls back to the
	 * email, and the password is kept only when login is not skipped.
	 */
	protected void saveCredentials(Map<String, String> formData, boolean skipLogin)
	{
		SharedPreferences.Editor editor = appContext.getSharedPreferences("APP_PREFS", 0).edit();
		String email = formData.get("email_address");
		if (email == null)
			email = formData.get("email_address_1");
		if (email != null)
			editor.putString("email", email);

		String value = formData.get("username");
		if (value != null)
			editor.putString("username", value);
		else if (email != null)
			editor.putString("username", email);

		value = formData.get("password");
		if (value != null && !skipLogin)
			editor.putString("password", value);

		// Full name comes from "fullname", else first_name plus last_name, else fname plus name;
		// for example, first_name "A" and last_name "B" store firstName "A", lastName "B" and
		// fullName "A B".
		value = formData.get("fullname");
		if (value == null)
		{
			String first = formData.get("first_name");
			String last = formData.get("last_name");
			// Falls back when either name is missing, and the chosen pair is used only if both
			// parts are present.
			if (first == null || last == null)
			{
				first = formData.get("fname");
				last = formData.get("name");
			}
			if (first != null && last != null)
			{
				// save first name and last name to the prefs
				editor.putString("firstName", first);
				editor.putString("lastName", last);
				value = first + " " + last;
			}
		}
		if (value != null)
			editor.putString("fullName", value);

		value = formData.get("agentId");
		if (value != null)
		{
			editor.putString("agentId", value);
			try
			{
				// Loads agent branding synchronously on the caller's thread; failures are only
				// logged, so the rest of the save still happens.
				AgentBranding.loadAgent(value, false);
			} catch (IOException | AldeVexException e)
			{
				e.printStackTrace();
			}
		}

		// The timestamp is recorded even when loggedIn is false.
		editor.putBoolean("loggedIn", !skipLogin);
		editor.putLong("dateLoggedIn", System.currentTimeMillis());
		editor.apply();
	}

	protected void submitRegistration(Map<String, String> formData)
	{
		if (registerButton != null)
			registerButton.setLoading(true, "Submitting registration...");
		// Replaces the task reference so that onStop cancels the most recent submission.
		registrationTask = new RegistrationTask(formData);
		registrationTask.execute();
	}

	public void setListener(AccountStateListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Ids come from the position in the full list, skipped entries included.
	 */
	protected void addFormFields(ArrayList<Bundle> fieldList, View rootView)
	{
		ViewGroup parent = (ViewGroup) rootView.findViewById(IdResources.registration_fields);
		for (int i = 0; i < fieldList.size(); i++)
		{
			Bundle field = fieldList.get(i);
			String urlField = field.getString("urlParameter");
			if (urlField != null)
			{
				TextInputLayout view = createInputLayout(i + 1, field.getString("displayName"));
				parent.addView(view);

				EditText data_field = view.getEditText();
				// The layout is already added when this check runs; a layout with no EditText
				// stops the loop, so later fields are never built or registered.
				if (data_field == null)
					return;

				// set previous values if they exist
				if (formValues.containsKey(urlField))
					data_field.setText(formValues.get(urlField));

				// Starts from the layout's own input type so its existing flags are kept and only
				// adjusted.
				int inputType = data_field.getInputType();
				// get input type
				String inType = field.getString("inputType");
				// get auto correct type
				String autoType = field.getString("autoCorrectType");
				// get cap type
				String capType = field.getString("capType");
				// change the input type based on config
				inputType = applyInputType(inputType, inType, autoType, capType);
				data_field.setInputType(inputType);

				// get the setting the on the return key
				String imeOptionName = field.getString("returnKeyType");
				if (imeOptionName != null)
				{
					int imeOption = data_field.getImeOptions();
					// change the imeOption based on the config
					imeOption = applyImeOption(imeOption, imeOptionName);
					data_field.setImeOptions(imeOption);
				}

				// A duplicate urlParameter replaces the earlier layout in the map, though both
				// stay on screen.
				inputLayouts.put(urlField, view);
			}
		}
	}

	/**
	 * Accepting adds termsofuse=1 to the held formData and submits it; declining or cancelling
	 * leaves the form open and unsubmitted.
	 */
	protected void showTermsDialog()
	{
		VowTermsDialogFragment vowTermsDialogFragment = VowTermsDialogFragment.newInstance(new VowTermsDialogFragment.VowTermsCallback()
		{
			@Override
			public void onAccepted()
			{
				formData.put("termsofuse", "1");
				submitRegistration(formData);
			}

			@Override
			public void onDeclined()
			{
				// Nothing to do here
			}

			@Override
			public void onCancelled()
			{
				// Nothing to do here
			}
		});
		FragmentNavigator.showFragment(getFragmentManager(), vowTermsDialogFragment);
	}

	/**
	 * Routine checks run only on non-empty values, and unknown routine names pass. The minimum
	 * length is checked next; Bundle.getInt returns 0 when the key is absent, which skips that
	 * check. The error is shown on the layout, or cleared when valid.
	 */
	protected boolean validateField(Bundle field, TextInputLayout view, String value)
	{
		String displayName = field.getString("displayName");
		// Validate the field
		String validationRoutine = field.getString("validationRoutine");
		boolean valid = true;
		String errorMessage = null;
		if (value.length() > 0)
		{
			if (validationRoutine != null)
			{
				if ("email".equalsIgnoreCase(validationRoutine))
				{
					valid = EmailUtils.isValidEmail(value);
					if (!valid)
					{
						errorMessage = getStringOrNull(StringResources.invalid_email_address);
					}
				} else if ("password".equalsIgnoreCase(validationRoutine))
				{
					valid = isValidPassword(value);
					if (!valid)
					{
						errorMessage = getStringOrNull(StringResources.invalid_password);
					}
				} else if ("phone".equalsIgnoreCase(validationRoutine))
				{
					// A value equal to the email entry also passes.
					valid = PhoneUtils.isValidPhoneNumber(value, false) || emailFieldMatches(value);
					if (!valid)
					{
						errorMessage = getStringOrNull(StringResources.invalid_phone);
					}
				} else if ("zipcode".equalsIgnoreCase(validationRoutine))
				{
					valid = isValidZipCode(value);
					if (!valid)
					{
						errorMessage = getStringOrNull(StringResources.invalid_zip_code);
					}
				}
			}
		}
		if (valid)
		{
			int minValue = field.getInt("minValueLength");
			if (minValue > 0)
			{
				// an optional phone number may be left empty
				if ("phone".equalsIgnoreCase(validationRoutine) && !AppConfig.getInstance().getBoolean("mraRequireRegistrationPhone"))
				{
					// With minValueLength 10 and phone not required, "" passes and "12345" fails.
					valid = value.length() >= minValue || value.length() == 0;
				} else
				{
					valid = value.length() >= minValue;
				}
				if (!valid)
					errorMessage = getStringOrNull(StringResources.missing_register_field) + " " + displayName;
			}
		}
		if (!valid)
			view.setError(errorMessage);
		else
			view.setErrorEnabled(false);
		return valid;
	}


}
