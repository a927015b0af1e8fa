/*
 * Launch screen that brands its views, makes sure a device ID is stored, forwards deep links and
 * starts StartupService, then reacts to startup events from the notification bus. It registers for
 * sticky events in onResume and unregisters in onPause, and each handler removes its event after
 * use so it is not handled again. A status event opens the main activity or chat onboarding, a URL
 * event shows a server-supplied dialog, and one error type offers retry or exit. The activity
 * finishes after launching the main activity, or when onboarding returns anything but OK.
 */
package com.aldevex.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.applinks.AppLinkData;
import com.aldevex.ColorResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StartupService;
import com.aldevex.StringResources2;
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.config.AppConfig;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.events.StartupErrorEvent;
import com.aldevex.events.StartupEvent;
import com.aldevex.events.StartupUrlEvent;
import com.aldevex.maps.MapProvider;
import com.aldevex.util.DeepLinkNavigator;
import com.aldevex.util.TrackingUtil;

import io.intercom.android.sdk.Intercom;

import java.util.UUID;
import java.util.regex.Pattern;

import timber.log.Timber;

public class SplashActivity extends BaseActivity {
	
	/**
	 * Config singleton assigned at the start of onCreate; applyBranding and the Intercom check
	 * read it.
	 */
	private AppConfig appSettings;
	
	private void handleDeepLink(final Uri deepLink) {
		// Links whose text contains intercom_sdk are skipped here; all others are passed to the
		// navigator with the flag set to true.
		if(deepLink != null && !String.valueOf(deepLink).contains("intercom_sdk")) {
			DeepLinkNavigator.navigate(deepLink, true);
		}
	}
	
	@Override
	protected void checkLogin() {
	}
	
	/**
	 * Removes the temporary agent keys from APP_PREFS; apply writes them to disk asynchronously.
	 */
	private void clearTempAgentPrefs() {
		SharedPreferences.Editor editor = getSharedPreferences("APP_PREFS", MODE_PRIVATE).edit();
		editor.remove("agentMessageId");
		editor.remove("tempAgentId");
		editor.apply();
	}
	
	// A device ID made up only of zeros is treated as missing
	private static boolean isValidDeviceId(final String deviceId) {
	    // A null ID is also invalid.
	    return (deviceId != null && !Pattern.compile("^0*$").matcher(deviceId).matches());
	}
	
	@SuppressLint("HardwareIds")
    private void ensureDeviceId() {
	    String deviceId = null;
	    try {
	        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
	        SharedPreferences.Editor prefsEditor = prefs.edit();
	        deviceId = prefs.getString("deviceId", "");
	        // Check to make sure we really got the device ID.
	        if(!isValidDeviceId(deviceId)) {
	            try {
	                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	                if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
	                    // Any exception from this lookup is logged, and the UUID fallback below
	                    // still applies.
	                    deviceId = tm.getDeviceId();
	                }
	                else {
	                    Timber.d("No permission to get device ID");
	                }
	            }
	            catch(Exception e) {
	                Timber.e(e, "Unable to determine device ID from TelephonyManager");
	            }
	        }
	        
	        // Fall back to a random ID if the telephony manager gave none
	        if(!isValidDeviceId(deviceId)) {
	            deviceId = UUID.randomUUID().toString().toUpperCase();
	        }
	        // Written on every run, including when the stored value was already valid.
	        prefsEditor.putString("deviceId", deviceId);
	        prefsEditor.apply();
	        
	        // Runs after apply, which updates the in-memory prefs at once, so AppConfig reads the
	        // new ID.
	        AppConfig.getInstance().updateFromPreferences(prefs);
	    }
	    catch(Exception e) {
	        // Failures are only logged, and startup continues.
	        Timber.e(e, "Unable to get device ID");
	    }
	}
	
	/**
	 * Each block has its own try, so a NoSuchFieldError from one missing resource id skips only
	 * that element. A drawable id of 0 leaves the layout default. A configured color is applied
	 * after the drawable, so on a non-ImageView background it replaces the drawable.
	 */
	private void applyBranding() {
		try {
			View background = findViewById(IdResources.splash_background);
			int splashDrawable = appSettings.getDrawableResource("mraSplashBackground");
			if (background != null) {
				if (splashDrawable != 0) {
					if (background instanceof ImageView) {
						((ImageView) background).setImageResource(splashDrawable);
					} else {
						background.setBackgroundResource(splashDrawable);
					}
				}
				if (appSettings.has("mraSplashBackgroundColor")) {
					background.setBackgroundColor(appSettings.getColor("mraSplashBackgroundColor"));
				}
			}
		} catch (NoSuchFieldError ignored) {
		}
		try {
			ImageView poweredByButton = (ImageView) findViewById(IdResources.splash_logo);
			int drawable = appSettings.getDrawableResource("mraSplashLogo");
			if (poweredByButton != null) {
				if (drawable != 0) {
					poweredByButton.setImageResource(drawable);
				}
				if(appSettings.has("mraSplashLogoBackground")) {
					poweredByButton.setBackgroundColor(appSettings.getColor("mraSplashLogoBackground"));
				}
			}
		} catch (NoSuchFieldError ignored) {
		}
		try {
			// This second logo view has its own drawable key but shares the logo background color
			// key.
			ImageView poweredByButton = (ImageView) findViewById(IdResources.splash_logo_low);
			int drawable = appSettings.getDrawableResource("mraSplashLogoLow");
			if (poweredByButton != null) {
				if (drawable != 0) {
					poweredByButton.setImageResource(drawable);
				}
				if(appSettings.has("mraSplashLogoBackground")) {
					poweredByButton.setBackgroundColor(appSettings.getColor("mraSplashLogoBackground"));
				}
			}
		}
		catch(NoSuchFieldError ignored) {
		}
		try {
			TextView progressText = (TextView) findViewById(IdResources.progress_text);
			if (progressText != null) {
				progressText.setTextColor(appSettings.getTextColor("progressTextColor"));
			}
		}
		catch(NoSuchFieldError ignored) {
		}
		ImageView poweredByView = (ImageView) findViewById(IdResources.powered_by);
		if(poweredByView != null && appSettings.getBoolean("mraHidePowerByHS")) {
			// INVISIBLE keeps the view's space in the layout.
			poweredByView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shows a server-supplied dialog; each button and a cancel call this method again with the
	 * same event. When the event has no info, startup continues with true instead.
	 */
	private void showStartupDialog(final StartupUrlEvent statusEvent) {
		StartupUrlEvent.Info startupUrlInfo = statusEvent.getInfo();
		if(startupUrlInfo == null) {
			StartupService.continueStartup(this, true);
			return;
		}
		String title = startupUrlInfo.getTitle();
		String message = startupUrlInfo.getMessage();
		String positiveButton = startupUrlInfo.getPositiveButtonText();
		final String positiveUrl = startupUrlInfo.getUrl();
		String neutralButton = startupUrlInfo.getNegativeButtonText();
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if(!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		if(!TextUtils.isEmpty(message)) {
			// Messages containing an <html> tag, in any letter case, are rendered in a WebView;
			// others are shown as plain text.
			if(message.toLowerCase().contains("<html>")) {
				WebView messageView = new WebView(this);
				messageView.loadData(message, "text/html", "utf-8");
				dialog.setView(messageView);
			}
			else {
				dialog.setMessage(message);
			}
		}
		if(!TextUtils.isEmpty(positiveButton)) {
			dialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// The URL opens in whichever app handles ACTION_VIEW; if none does, the error
					// is logged and the dialog is still shown again.
					if(!TextUtils.isEmpty(positiveUrl)) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(positiveUrl));
							startActivity(intent);
						}
						catch(ActivityNotFoundException anfe) {
							Timber.e(anfe, "Could not start activity to show startup URL");
						}
					}
					showStartupDialog(statusEvent);
				}
			});
		}
		// The negative-button text also decides cancelability: with it, a back or outside cancel
		// reshows the dialog; without it, the dialog cannot be cancelled.
		if(!TextUtils.isEmpty(neutralButton)) {
			dialog.setNegativeButton(neutralButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					showStartupDialog(statusEvent);
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					showStartupDialog(statusEvent);
				}
			});
		}
		else {
			dialog.setCancelable(false);
		}
		dialog.show();
	}
	
	private void startStartupService() {
		Intent startupIntent = new Intent(this, StartupService.class);
		// On API 26 and above the service is started as a foreground service.
		if (Build.VERSION.SDK_INT >= 26) {
			startForegroundService(startupIntent);
		} else {
			startService(startupIntent);
		}
	}

	private void openMainActivity() {
        try {
            launchMainActivity();
        }
        catch(ClassNotFoundException cnfe) {
            Timber.e(cnfe, "Could not find main activity class");
        }
        // finish runs even when the class lookup fails.
        finish();
	}

	private void launchMainActivity() throws ClassNotFoundException {
	    // Nothing is launched once the activity has begun finishing.
	    if(isFinishing()) {
	        return;
        }
        Intent mainActivity = MapProvider.getMainActivityIntent(this);
        if (getIntent() != null) {
            String target = getIntent().getStringExtra("target");
            // Extras are forwarded only when the target extra names a known activity-feed event
            // type.
            if (target != null && ActivityFeedNotificationUtil.EventTypes.getEventTypes().contains(target)) {
                mainActivity.putExtras(getIntent());
            }
        }
        startActivity(mainActivity);
		scheduleOnboardingAnalytics();
    }

    // Post startup analytics
    private void scheduleOnboardingAnalytics() {
        // The Handler uses this thread's looper; the three events fire 15, 30 and 60 seconds after
        // the main activity is started.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                HsAnalytics.logEvent("app post-onboarding complete 15 seconds", (java.util.Map<String, Object>) null);
            }
        }, 15000);
        handler.postDelayed(new Runnable() {
            public void run() {
                HsAnalytics.logEvent("app post-onboarding complete 30 seconds", (java.util.Map<String, Object>) null);
            }
        }, 30000);
        handler.postDelayed(new Runnable() {
            public void run() {
                HsAnalytics.logEvent("app post-onboarding complete 60 seconds", (java.util.Map<String, Object>) null);
            }
        }, 60000);
    }
	
	private void startChatOnboarding() {
		Intent intent = new Intent(this, ChatOnBoardingActivity.class);
		Bundle extras = ChatOnBoardingActivity.newUserArgs(true);
		intent.putExtras(extras);
		// Request code 99 is matched in onActivityResult.
		startActivityForResult(intent, 99);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 99) {
			// OK clears the temporary agent prefs and opens the main activity; any other result,
			// including back, closes the splash.
			if(resultCode == RESULT_OK) {
				clearTempAgentPrefs();
				openMainActivity();
			}
			else {
				finish();
			}
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.appSettings = AppConfig.getInstance();
		// When enabled, Intercom push handling gets a task stack made of the main activity's
		// parent stack and the main activity itself.
		if(appSettings.getBoolean("mraEnableIntercomSupport")) {
			try {
				Class<?> mainActivityClass = MapProvider.getMainActivityClass();
				TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
				Intent parent = new Intent(this, mainActivityClass);
				taskStackBuilder.addParentStack(mainActivityClass);
				taskStackBuilder.addNextIntentWithParentStack(parent);
				Intercom.client().handlePushMessage(taskStackBuilder);
			}
			catch(ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			}
		}
		setContentView(LayoutResources.activity_splash);
		ProgressBar progress = (ProgressBar) findViewById(IdResources.progress_bar);
		if(progress != null) {
			// Tints the indeterminate spinner with the splash progress color.
			progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, ColorResources.splash_progress_color), PorterDuff.Mode.SRC_IN);
		}
		// Default handlers are registered only on a fresh start, not when the activity is
		// recreated.
		if(savedInstanceState == null) {
			NotificationEventBus.registerDefaultHandlers();
		}
		// Without a files directory, startup stops here with an error, before branding, the device
		// ID and the service.
		if(getFilesDir() == null) {
			showError(getString(StringResources2.unable_to_access_fs), true);
			return;
		}
		applyBranding();
		ensureDeviceId();

		// The deferred link lookup runs only when this tracking service is enabled; its result
		// arrives in a callback and goes through the same handleDeepLink filter.
		if (TrackingUtil.isEnabled(this, TrackingUtil.Service.FACEBOOK)) {
			AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					if(appLinkData != null) {
						handleDeepLink(appLinkData.getTargetUri());
					}
				}
			});
		} else {
			Timber.w("Skipping Facebook deep link check -- app key is not defined");
		}
		if(getIntent() != null) {
			handleDeepLink(getIntent().getData());
		}
		// The service starts last; its progress comes back as the events handled below.
		startStartupService();
	}
	
	public void onEventMainThread(final StartupEvent event) {
		Timber.d("StartupStatusEvent: " + event.getStatus());
		// Status 0 or 2 opens the main activity and 1 starts chat onboarding; any other value only
		// removes the event.
		if(event.getStatus() == 0 || event.getStatus() == 2) {
			openMainActivity();
		}
		else if(event.getStatus() == 1) {
			startChatOnboarding();
		}
		NotificationEventBus.removeStickyEvent(event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		NotificationEventBus.unregister(this);
	}
	
	@Override
	public void onResume() {
		// Registered for sticky events before BaseActivity registers it for plain ones.
		NotificationEventBus.registerSticky(this);
		super.onResume();
	}
	
	public void onEventMainThread(final StartupUrlEvent event) {
		showStartupDialog(event);
		NotificationEventBus.removeStickyEvent(event);
	}
	
	public void onEventMainThread(final StartupErrorEvent event) {
		// Only type 6 shows a dialog, where Retry restarts the service and Exit finishes; other
		// types are just removed.
		if(event.getType() == 6) {
			AlertDialog.Builder errorDialog = StartupErrorEvent.buildErrorDialog(this, event);
			errorDialog.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					startStartupService();
				}
			});
			errorDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					finish();
				}
			});
			errorDialog.show();
		}
		NotificationEventBus.removeStickyEvent(event);
	}
	
}
