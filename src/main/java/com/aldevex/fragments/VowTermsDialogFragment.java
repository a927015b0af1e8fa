/*
 * Shows the VOW terms of use in a WebView inside a dialog and reports the user's choice through
 * VowTermsCallback. Accept records the agreement in the APP_PREFS shared preferences before
 * calling onAccepted. Decline calls onDeclined and cancelling calls onCancelled. A questions line
 * shows a phone number taken from preferences, office branding or app config, in that order of
 * preference.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.config.AppConfig;
import com.aldevex.util.DisplaySettings;

import java.util.Locale;

public class VowTermsDialogFragment extends BaseDialogFragment {
	public static final String TAG = VowTermsDialogFragment.class.getSimpleName();
	
	protected VowTermsCallback callback;
	
	protected View rootView;
	protected ProgressBar progressBar;
	
	public VowTermsDialogFragment() {
		
	}
	
	public static VowTermsDialogFragment newInstance(VowTermsCallback callback) {
		VowTermsDialogFragment frag = new VowTermsDialogFragment();
		
		frag.setArguments(new Bundle());
		
		frag.setCallback(callback);
		// Retaining the instance keeps the callback, which is set directly and not stored in the
		// arguments, across a configuration change.
		frag.setRetainInstance(true);
		
		return frag;
	}
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutResources.fragment_vow_terms_of_use, container, false);

		if (rootView != null) {
			progressBar = (ProgressBar)rootView.findViewById(IdResources.progress_bar);
			
			WebView webView = (WebView)rootView.findViewById(IdResources.web_view);
			
			// A plain WebViewClient makes the WebView load navigations itself instead of sending
			// them to another app.
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new ProgressChromeClient());
			
			String vowTermsLink = AppConfig.getInstance().getString("mraVowTermsUrl");
			
			// With no configured address the page stays blank, but the buttons still work.
			if (vowTermsLink != null) {
				webView.loadUrl(vowTermsLink);
			}
			
			View acceptBtn = rootView.findViewById(IdResources.btn_accept);
			
			if (acceptBtn != null) {
				acceptBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a callback, neither button does anything and the dialog stays
						// open.
						if (callback != null) {
							// Accepting the terms is accepting the VOW agreement.
							getActivity().getSharedPreferences("APP_PREFS", 0).edit().putBoolean("vowAgreementAccepted", true).apply();
							callback.onAccepted();
							dismissOrPop();
						}
					}
				});
			}
			
			View declineBtn = rootView.findViewById(IdResources.btn_decline);
			
			if (declineBtn != null) {
				declineBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (callback != null) {
							callback.onDeclined();
							dismissOrPop();
						}
					}
				});
			}
			
			TextView callText = (TextView)rootView.findViewById(IdResources.questions_call_text);
			
			if (callText != null) {
				AppConfig config = AppConfig.getInstance();
				String numberFromConfig = config.getString("AgencyPhoneNumber");
				
				String preferenceNumber = getActivity().getSharedPreferences("APP_PREFS", 0).getString("agentPhoneNumber", null);
				
				
				// A stored agent number wins. Otherwise the office number is used when office
				// branding is on, and only then the AgencyPhoneNumber from config.
				if (preferenceNumber != null) {
					numberFromConfig = preferenceNumber;
				}
				else if (config.getBoolean("mraOfficeBrandingEnabled")) {
					DisplaySettings settings = DisplaySettings.getInstance();
					
					numberFromConfig = settings.getOfficePhoneNumber();
				}
				
				// The chosen number, which may be null, is inserted into the localized questions
				// string.
				String textWithNumber = String.format(Locale.getDefault(), getResources().getString(StringResources2.questions_call_number), numberFromConfig);
				
				callText.setText(textWithNumber);
			}
			
		}
		
		return rootView;
	}

	@Override
	public int getLayoutId() {
		return StringResources2.vow_agreement_title;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public int getAlertContainerId() {
		return -9999;
	}
	
	@Override
	public int getPlainContainerId() {
		return -9999;
	}
	
	public void setCallback(VowTermsCallback callback) {
		this.callback = callback;
	}
	
	public interface VowTermsCallback {
		public void onAccepted();
		public void onDeclined();
		public void onCancelled();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		if (callback != null) {
			callback.onCancelled();
		}
	}
	
	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar shows only while a load is partway through; at 0 or 100 it becomes invisible
			// but keeps its layout space. For example, 45 shows it and 100 hides it.
			if (newProgress > 0 && newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
			}
        }
	}

}
