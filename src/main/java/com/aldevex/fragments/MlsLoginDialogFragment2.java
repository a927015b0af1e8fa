/*
 * Shows an MLS sign-in dialog and checks the entered credentials in LoginTask off the main thread.
 * The username field is prefilled and locked when a username is stored. A terms-of-use link is
 * shown only when AppConfig supplies its address. On success the password is stored, fingerprint
 * or PIN setup follows, and the SecurityCallbacks listener is told before the dialog closes. On
 * failure an error appears under the password field; cancelling reports onAuthenticationCancelled.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.apis.ApiService;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.exceptions.UnauthorizedException;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.models.AgentInfo;
import com.aldevex.security.SecurityCallbacks;
import com.aldevex.security.util.FingerprintHelper;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ProgressButton;
import com.aldevex.widgets.links.LinkClickListener;

import java.io.IOException;

public class MlsLoginDialogFragment2 extends BaseDialogFragment {
	public static final String TAG = MlsLoginDialogFragment2.class.getSimpleName();
	
	protected View rootView;
	protected LoginTask loginTask;
	protected SecurityCallbacks listener;
	
	public MlsLoginDialogFragment2() {
		
	}
	
	public static MlsLoginDialogFragment2 newInstance(SecurityCallbacks listener) {
		MlsLoginDialogFragment2 frag = new MlsLoginDialogFragment2();
		
		frag.setAlert(true);
		// The instance is retained so that a running loginTask and the listener survive a
		// configuration change.
		frag.setRetainInstance(true);
		
		frag.setListener(listener);
		
		return frag;
	}
	
	public void setListener(SecurityCallbacks listener) {
		this.listener = listener;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutResources.fragment_mls_authentication, container, false);
		
		if (rootView != null) {
			String username = MlsAuthenticationUtil.getUsername();
			
			final EditText usernameField = (EditText)rootView.findViewById(IdResources.username);
			
			if (usernameField != null && !TextUtils.isEmpty(username)) {
				usernameField.setText(username);
				usernameField.setEnabled(false);
			}
			
			final EditText passwordField = (EditText)rootView.findViewById(IdResources.password);
			final ProgressButton loginButton = (ProgressButton)rootView.findViewById(IdResources.login_button);
			
			if (loginButton != null) {
				// After a rebuild, a task still running is pointed at the new button, so its
				// result clears the spinner the user sees.
				if (TaskUtils.isRunning(loginTask, false)) {
					loginTask.progressButton = loginButton;
					loginButton.setLoading(true, "Checking credentials...");
				}
				
				loginButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String username = getTextFromView(usernameField);
						String password = getTextFromView(passwordField);
						
						// If either field is empty the click does nothing: getTextFromView returns
						// null for a missing view, and isEmpty treats null as empty.
						if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
							loginTask = new LoginTask(loginButton);
							loginTask.execute(username, password);
						}
					}
				});
			}
			
			TextView termsText = (TextView)rootView.findViewById(IdResources.terms_conditions_text_and_link);
			String termsLink = AppConfig.getInstance().getString("mraTermsOfUseUrl");
			String appName = AppConfig.getInstance().getAppName();
			
			if (termsText != null) {
				// Without a configured terms address the line is hidden entirely.
				if (termsLink != null) {
					String termsAndLinkText = getString(StringResources2.mls_login_terms_and_link_text, appName, termsLink);
					termsText.setText(ViewUtils.createLinkedText(termsAndLinkText, new LinkClickListener() {
	
						@Override
						public void onLinkClick(String url) {
							// Opens the link through ListingDetailsActionActivity as a
							// WidgetActionEvent rather than handing the address to a browser.
							Intent intent = new Intent(getActivity(), ListingDetailsActionActivity.class);
							WidgetActionEvent event = new WidgetActionEvent(new Action(url));
							
							intent.putExtra("widgetAction", event);
							
							startActivity(intent);
						}
						
					}));
					
					termsText.setMovementMethod(LinkMovementMethod.getInstance());
				}
				else {
					termsText.setVisibility(View.GONE);
				}
			}
		}
		
		return rootView;
	}
	
	protected String getTextFromView(View v) {
		if (v != null && v instanceof TextView) {
			return ((TextView)v).getText().toString();
		}
		
		return null;
	}
	
	@Override
	public int getLayoutId() {
		// Returns the dialog title's string resource.
		return StringResources2.mls_login_title;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected void configureBuilder(MaterialAlertDialogBuilder builder) {
		// The close button cancels the login, as back does.
		builder.setNegativeButton(StringResources2.cancel, (dialog, which) -> onCancel(dialog));
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		SecurityCallbacks cb = listener;
		
		if (cb != null) {
			cb.onAuthenticationCancelled();
		}
	}
	
	/**
	 * Clears the password field and falls back to "Incorrect password" when no message was set,
	 * for example when an AldeVexException had a null message.
	 */
	protected void showLoginError(String message) {
		if (rootView != null) {
			TextView passwordText = (TextView)rootView.findViewById(IdResources.password);
			TextView errorTextView = (TextView)rootView.findViewById(IdResources.error_text);
			
			if (errorTextView != null && passwordText != null) {
				passwordText.setText("");
				
				if (message == null) {
					message = "Incorrect password";
				}
				
				ViewUtils.showErrorText(message, errorTextView);
				ViewUtils.highlightError(ViewUtils.ErrorType.Generic, errorTextView, passwordText);
			}
		}
	}
	
	class LoginTask extends AsyncTask<String, Void, AgentInfo> {
		private ProgressButton progressButton;
		
		private String errorMessage;
		private boolean networkError;
		private String username;
		private String password;
		
		public LoginTask(ProgressButton progressButton) {
			this.progressButton = progressButton;
		}
		
		@Override
		protected void onPreExecute() {
			if (progressButton != null) {
				progressButton.setLoading(true, "Checking credentials...");
			}
		}

		@Override
		protected AgentInfo doInBackground(String... params) {
			try {
				username = params[0];
				password = params[1];
				
				// Each caught failure sets errorMessage and returns null. IOException is the only
				// one that also marks the failure as a network error.
				return ApiService.getInstance().authenticateMls(username, password);
			} catch (UnauthorizedException e) {
				errorMessage = "Incorrect password";
				
				e.printStackTrace();
			} catch (AldeVexException e) {
				errorMessage = e.getMessage();
				
				e.printStackTrace();
			} catch (IOException e) {
                networkError = true;
                errorMessage = "Could not reach the server. Please try again.";
                
                e.printStackTrace();
            }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(AgentInfo result) {
			if (progressButton != null) {
				progressButton.setIsLoading(false);
			}
			
			boolean success = false;
			
			// a missing agent or an agent id of "0" means the login failed
			if (result != null && !"0".equals(result.getAgentID())) {
				success = true;
			}
			
			if (success) {
				SoftKeyboardPadding.hideKeyboard(rootView);
				
				MlsAuthenticationUtil.updateLastLogin();
				// The entered password is stored only after the server accepts it.
				MlsAuthenticationUtil.setMlsPassword(password);
				
				boolean hasFingerPrint = MlsAuthenticationUtil.hasSavedFingerPrint();
				boolean hasPin = MlsAuthenticationUtil.hasSecurityPin();
				
				// A fingerprint is enabled when none is saved, the device runs Android 6.0 (API
				// 23) or later and a sensor is available. Failing that, a PIN is requested if none
				// exists; otherwise the existing PIN is marked inactive and the credentials
				// restored.
				if (!hasFingerPrint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FingerprintHelper.isFingerprintAvailable()) {
					MlsAuthenticationUtil.enableFingerprint();
					MlsAuthenticationUtil.restoreCredentials();
				}
				else if (!hasPin) {
					PinDialogFragment pinFrag = PinDialogFragment.newInstance(null);
					
					FragmentNavigator.showDialog(getFragmentManager(), pinFrag);
				}
				else {
					MlsAuthenticationUtil.setSecurityPinInactive(true);
					MlsAuthenticationUtil.restoreCredentials();
				}
				
				// The listener is told right away in all three branches, even while the PIN dialog
				// is still open.
				SecurityCallbacks cb = listener;
				
				if (cb != null) {
					cb.onAuthenticated();
				}
				
				dismissOrPop();
			}
			else {
				// Clears any previously stored password after a rejected attempt. A network error
				// leaves it saved.
				if (!networkError) {
					MlsAuthenticationUtil.clearPassword();
				}
				
				showLoginError(errorMessage);
			}
		}
	}
}
