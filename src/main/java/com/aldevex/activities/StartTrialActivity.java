/*
 * Screen that starts a trial subscription for an email prefilled from the launching intent or the
 * stored trial email. Submit reads the stored username preference and the field, checks the email,
 * and runs TrialStartTask, which calls the agent API off the main thread. The result stays
 * RESULT_CANCELED unless the call succeeds; then the activity returns RESULT_OK and finishes.
 */
package com.aldevex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldevex.ColorResources;
import com.aldevex.DrawableResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.apis.agent.AgentApiClient;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.models.AgentSubscription;
import com.aldevex.util.EmailUtils;

import java.io.IOException;

public class StartTrialActivity extends BaseActivity {
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_start_trial);
		// Default result, so leaving by back reports cancellation.
		setResult(RESULT_CANCELED);
		final SharedPreferences prefs = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
		String email = "";
		if(getIntent() != null) {
			email = getIntent().getStringExtra("trialEmail");
		}
		// A missing or empty intent extra falls back to the stored trial email.
		if(TextUtils.isEmpty(email)) {
			email = AgentSubscription.getTrialEmail();
		}
		final EditText emailField = (EditText) findViewById(IdResources.email_field);
		if(emailField != null) {
			emailField.setText(email);
		}
		
		ImageView poweredByView = (ImageView) findViewById(IdResources.trial_powered_by_homespotter);
		if(poweredByView != null) {
			BitmapDrawable image = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), DrawableResources.powered_by_homespotter));
			// Tints the logo bitmap with the button background color; SRC_ATOP keeps the bitmap's
			// transparent areas.
			int colorFilterColor = getResources().getColor(ColorResources.colored_button_background);
			ColorFilter colorFilter = new PorterDuffColorFilter(colorFilterColor, PorterDuff.Mode.SRC_ATOP);
			image.setColorFilter(colorFilter);
			poweredByView.setImageDrawable(image);
		}
		
		View submitButton = findViewById(IdResources.trial_submit_button);
		if(submitButton != null) {
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The stored username preference is the first task argument; when it is empty
					// the click does nothing and shows no message.
					String password = prefs.getString("username", "");
					if(!TextUtils.isEmpty(password)) {
						if(emailField != null) {
							String email = emailField.getText().toString();
							if(EmailUtils.isValidEmail(email)) {
								// Arguments go in the order username, then email, which is how
								// doInBackground reads them.
								new TrialStartTask().execute(password, email);								
							}
							else {
								AlertDialog.Builder alert = new AlertDialog.Builder(StartTrialActivity.this);
								alert.setTitle("Invalid Email").setMessage("Please verify that the email address you entered is correct and try again.").
									setNeutralButton("Ok", null).show();
							}
						}						
					}
				}
			});
		}
	}
	
	class TrialStartTask extends AsyncTask<String, Void, Exception> {
		
		private ProgressDialog progressDialog;
		
		@Override
		public Exception doInBackground(final String...params) {
			try {
				// With fewer than two arguments nothing is called, null is returned and the
				// success branch runs.
				if(params.length > 1) {
					AgentApiClient.getInstance().startTrial(params[0], params[1]);
					// Trial status is recorded only after startTrial returns without throwing.
					AgentSubscription.setTrialStatus(true);
				}
				return null;
			}
			catch(IOException | AldeVexException e) {
				e.printStackTrace();
				return e;
			}
		}
		
		@Override
		public void onPostExecute(final Exception result) {
			// The progress dialog is dismissed before any other handling.
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			if(isCancelled()) {
				return;
			}
			// A failure shows a non-cancelable error and leaves the user on this screen to try
			// again.
			if(result != null) {
				AlertDialog.Builder alert = new AlertDialog.Builder(StartTrialActivity.this);
				alert.setCancelable(false);
				alert.setTitle(getString(StringResources2.trial_dialog_error_title)).setMessage(getString(StringResources2.trial_dialog_error_message)).
					setPositiveButton("Ok", null).show();
			}
			else {
				setResult(RESULT_OK);
				finish();
			}
		}
		
		@Override
		public void onPreExecute() {
			progressDialog = ProgressDialog.show(StartTrialActivity.this, "", "Starting your trial...");
			// Cancelling the progress dialog cancels the task, allowing the running thread to be
			// interrupted.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		
	}
	
}
