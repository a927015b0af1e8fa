/*
 * Shows a login dialog for an MLS id and password, with its text driven by a JSON object.
 * argumentsFromJson copies a fixed set of string keys into the arguments. createContentView reads
 * them through getArgument to set the title, hints, labels, prefilled username, an initial error
 * message and the terms link. A login tap runs validateInputs first. If validation passes,
 * submitCredentials puts the button into its loading state and passes both strings to the
 * OnLoginListener from setListener. onViewCreated schedules the keyboard for the id field 250 ms
 * later.
 */
package com.aldevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.config.AppConfig;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.links.LinkClickListener;
import com.aldevex.widgets.ProgressButton;

public class MlsLoginDialogFragment extends BaseDialogFragment {
	public static final String TAG = MlsLoginDialogFragment.class.getSimpleName();
	/**
	 * These views are assigned in createContentView and stay null if the layout lacks their ids.
	 * The click path and validateInputs both check for that.
	 */
	protected TextView mlsIdField, passwordField;
	protected TextInputLayout passwordLayout;
	protected ProgressButton loginButton;
	/**
	 * If no listener is set, a valid submit only shows the loading state.
	 */
	private OnLoginListener loginListener;
	/**
	 * Kept as a field because validateInputs writes its messages into this view long after
	 * inflation.
	 */
	private TextView errorText;
	public interface OnLoginListener {
		void onLogin(String mlsId, String password);
	}

    /**
     * Only seven keys are copied. A key that is absent or holds JSON null is left out of the
     * bundle, and a null json gives an empty bundle. For example, {"title":"Sign
     * in","username":null} yields a bundle holding only "title".
     */
    protected static Bundle argumentsFromJson(JsonObject json) {
        Bundle b = new Bundle();
        if (json != null) {
            if (json.has("hint-text")) {
                JsonElement tmp = json.get("hint-text");
                if (!tmp.isJsonNull()) {
                    b.putString("hint-text", tmp.getAsString());
                }
            }

            if (json.has("password-label")) {
                JsonElement tmp = json.get("password-label");
                if (!tmp.isJsonNull()) {
                    b.putString("password-label", tmp.getAsString());
                }
            }

            if (json.has("username-label")) {
                JsonElement tmp = json.get("username-label");
                if (!tmp.isJsonNull()) {
                    b.putString("username-label", tmp.getAsString());
                }
            }

            if (json.has("username")) {
                JsonElement tmp = json.get("username");
                if (!tmp.isJsonNull()) {
                    b.putString("username", tmp.getAsString());
                }
            }

            if (json.has("log-in-label")) {
                JsonElement tmp = json.get("log-in-label");
                if (!tmp.isJsonNull()) {
                    b.putString("log-in-label", tmp.getAsString());
                }
            }


            if (json.has("title")) {
                JsonElement tmp = json.get("title");
                if (!tmp.isJsonNull()) {
                    b.putString("title", tmp.getAsString());
                }
            }

            if (json.has("error-message")) {
                JsonElement tmp = json.get("error-message");
                if (!tmp.isJsonNull()) {
                    b.putString("error-message", tmp.getAsString());
                }
            }
        }

        return b;
    }

    /**
     * Returns "" for a key missing from existing arguments, and null only when there are no
     * arguments. The callers test the result with TextUtils.isEmpty, which treats both cases the
     * same.
     */
    private String getArgument(String name) {
        Bundle b = getArguments();
        if (b != null) {
            return b.getString(name, "");
        }

        return null;
    }

    public static MlsLoginDialogFragment newInstance(JsonObject json) {
        MlsLoginDialogFragment f = new MlsLoginDialogFragment();
        f.setArguments(argumentsFromJson(json));
        return f;
    }

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(LayoutResources.fragment_mls_account, container,
				false);

		if (view != null) {

			String hintText = getArgument("hint-text");
			TextView passwordHintText = (TextView) view.findViewById(IdResources.password_hint_text);
			// The hint view keeps the visibility its layout gives it unless a non-empty hint-text
			// argument exists.
			if (passwordHintText != null && !TextUtils.isEmpty(hintText)) {
				passwordHintText.setVisibility(View.VISIBLE);
				passwordHintText.setText(hintText);
			}
			
			TextView title = (TextView)view.findViewById(IdResources.fragment_title);
			String titleText = getArgument("title");
			if (title != null && !TextUtils.isEmpty(titleText)) {
			    title.setText(titleText);
			}

			errorText = (TextView)view.findViewById(IdResources.error_text);
			String errorTextMessage = getArgument("error-message");
			if (errorText != null && !TextUtils.isEmpty(errorTextMessage)) {
				errorText.setText(errorTextMessage);
				errorText.setVisibility(View.VISIBLE);
			}


			mlsIdField = (TextView) view.findViewById(IdResources.mls_id_field);
			if (mlsIdField != null) {
			    String mlsUsernameLabel = getArgument("username-label");
			    if (!TextUtils.isEmpty(mlsUsernameLabel)) {
			        // The hint set here is read back by validateInputs as the field's label in
			        // error messages.
			        mlsIdField.setHint(mlsUsernameLabel);
                }

                String mlsUsername = getArgument("username");
                if (!TextUtils.isEmpty(mlsUsername)) {
                    mlsIdField.setText(mlsUsername);
                }
            }

			passwordField = (TextView) view.findViewById(IdResources.password_field);
			passwordLayout = (TextInputLayout) view.findViewById(IdResources.password_layout);
			String passwordLabel = getArgument("password-label");
			if (passwordLayout != null && !TextUtils.isEmpty(passwordLabel)) {
			    // The password label becomes the TextInputLayout hint, which validateInputs also
			    // reads back as a label.
			    passwordLayout.setHint(passwordLabel);
            }

			loginButton = (ProgressButton) view.findViewById(IdResources.login_button);
			if (loginButton != null) {
			    String logInLabel = getArgument("log-in-label");
			    if (!TextUtils.isEmpty(logInLabel)) {
			        loginButton.setText(logInLabel);
                }

                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validateInputs()) {
                            // Empty text is used as a fallback for a missing field, although
                            // validateInputs already returns true when either field is missing.
                            CharSequence mlsUserId = mlsIdField != null ? mlsIdField.getText() : "";
                            CharSequence pass = passwordField != null ? passwordField.getText() : "";
                            submitCredentials(mlsUserId, pass);
                        }
                    }
                });
            }

			TextView termsAndConditions = (TextView)view.findViewById(IdResources.terms_conditions_text_and_link);

			// The terms line is linked only when the config holds this URL, and is hidden
			// otherwise.
			final String termsUrl = AppConfig.getInstance().getString("mraTermsOfUseUrl");
			String appName = AppConfig.getInstance().getAppName();
			if (termsAndConditions != null) {
				if (termsUrl != null) {
					// The terms string is formatted with the app name and URL. A tapped link opens
					// ListingDetailsActionActivity with a WidgetActionEvent that wraps an Action
					// built from the link.
					CharSequence s = ViewUtils.createLinkedText(getString(StringResources2.mls_login_terms_and_link_text, appName, termsUrl), new LinkClickListener() {
						@Override
						public void onLinkClick(String link) {
							Intent intent = new Intent(getActivity(), ListingDetailsActionActivity.class);
							intent.putExtra("widgetAction", new WidgetActionEvent(new Action(link)));
							startActivity(intent);
						}
					});
					termsAndConditions.setText(s);
					// Without LinkMovementMethod, the spans in the text would not receive clicks.
					termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					termsAndConditions.setVisibility(View.GONE);
				}
			}
		}

		return view;
	}
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	@Override
	public int getLayoutId() {
		return 0;
	}

	void submitCredentials(CharSequence mlsId, CharSequence password) {
		// Does nothing once the fragment is gone, so no loading state or callback happens after
		// teardown. (Shown as an alert, its content is the dialog's, not the fragment's view.)
		if (!isAdded()) {
			return;
		}

        // The button shows the checking-credentials text while the listener works.
        if (loginButton != null) {
            loginButton.setLoading(true, getString(StringResources2.checking_your_credentials));
        }

        if (loginListener != null) {
			loginListener.onLogin(mlsId.toString(), password.toString());
		}
	}

	public void setListener(OnLoginListener listener) {
		loginListener = listener;
	}

	/**
	 * Only hides the soft keyboard tied to the password field. The error text and highlights are
	 * left as they are.
	 */
	public void clearErrors() {
		ViewUtils.setKeyboardVisible(getActivity(), passwordField, false, 0);
	}

	/**
	 * Returns true without checking anything if any of the three views is missing. Otherwise the
	 * labels come from the uppercased hints, falling back to "MLS ID" and "password". For example,
	 * hints "Agent ID" and "Pin" give "Enter your AGENT ID and PIN" when both fields are empty,
	 * and "Enter a PIN" when only the password is empty.
	 */
	boolean validateInputs() {
		if (mlsIdField == null || passwordField == null || passwordLayout == null) {
			return true;
		}

		CharSequence mlsId = mlsIdField.getText();
		CharSequence password = passwordField.getText();
		String mlsIdLabel = mlsIdField.getHint().toString().toUpperCase();
		if (TextUtils.isEmpty(mlsIdLabel)) {
			mlsIdLabel = "MLS ID";
		}

		CharSequence passHint = passwordLayout.getHint();
		String passLabel = "";
		if (passHint != null) {
			passLabel = passHint.toString().toUpperCase();
		}
		if (TextUtils.isEmpty(passLabel)) {
			passLabel = "password";
		}


		//if id and password dont have value then E= enter your mls id and password
		//if one of them has value and not the other one then E= value missing
		if (TextUtils.isEmpty(mlsId) && TextUtils.isEmpty(password)) {
		    // When both fields are empty, both are highlighted and the message is anchored to the
		    // id field.
		    String error = String.format("Enter your %s and %s", mlsIdLabel, passLabel);
            ViewUtils.highlightError(ViewUtils.ErrorType.Generic, errorText, mlsIdField);
            ViewUtils.highlightError(ViewUtils.ErrorType.Generic, errorText, passwordField);
            ViewUtils.showErrorText(error, errorText, mlsIdField);
            return false;
        } else if (TextUtils.isEmpty(mlsId)) {
            String error = String.format("Enter your %s", mlsIdLabel);
            ViewUtils.highlightError(ViewUtils.ErrorType.Generic, errorText, mlsIdField);
            ViewUtils.showErrorText(error, errorText, mlsIdField);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            String error = String.format("Enter a %s", passLabel);
            ViewUtils.highlightError(ViewUtils.ErrorType.Generic, errorText, passwordField);
            ViewUtils.showErrorText(error, errorText, passwordField);
            return false;
        }

		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The keyboard for mls_id_layout is requested 250 ms after the view is created. The
		// getView check skips this if the view is gone by the time it runs.
		view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    View v = getView().findViewById(IdResources.mls_id_layout);
                    ViewUtils.setKeyboardVisible(getActivity(), v, true, 0);
                }
            }
        }, 250);
	}
}
