package com.aldevex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.aldevex.chat.ChatService;
import com.aldevex.config.AppConfig;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.events.StartupErrorEvent;
import com.aldevex.events.StartupEvent;
import com.aldevex.events.StartupUrlEvent;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ResponseParser2;
import com.aldevex.security.SecurityManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The start-up work that SplashActivity waits for. It asks the app server (mraStartupUrl) whether
 * this app version may start, with the device id and version, and posts the outcome as a sticky
 * event: a {@link StartupUrlEvent} when the server has a message to show first, a
 * {@link StartupErrorEvent} (type 6) when the server could not be asked, else a
 * {@link StartupEvent}: 1 when chat onboarding is required and the user has no chat account yet,
 * 2 when an agent is logged in, 0 otherwise.
 */
public class StartupService extends Service {

    private static final String EXTRA_SKIP_MESSAGE = "skipMessage";
    private static final String CHANNEL_ID = "startup";

    /**
     * Starts the service again after the server's message was shown; with skipMessage the message
     * check is left out.
     */
    public static void continueStartup(final Context context, final boolean skipMessage) {
        Intent intent = new Intent(context, StartupService.class);
        intent.putExtra(EXTRA_SKIP_MESSAGE, skipMessage);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Start-up", NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(AppConfig.getInstance().getString("mraAppName"))
                    .build());
        }
        final boolean skipMessage = intent != null && intent.getBooleanExtra(EXTRA_SKIP_MESSAGE, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationEventBus.postSticky(runStartup(skipMessage));
                stopForeground(true);
                stopSelf(startId);
            }
        }, "StartupService").start();
        return START_NOT_STICKY;
    }

    private Object runStartup(final boolean skipMessage) {
        AppConfig config = AppConfig.getInstance();
        JSONObject body;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", BaseApplication.getAppPreferences().getString("deviceId", ""));
            params.put("appVersion", appVersion());
            params.put("platform", "android");
            String answer = BaseHttpService.getInstance().post(config.getString("mraStartupUrl"), params);
            String bodyText = ResponseParser2.extractBody(answer);
            body = bodyText != null ? new JSONObject(bodyText) : new JSONObject();
        } catch (Exception e) {
            Timber.e(e, "Start-up check failed");
            return new StartupErrorEvent(6, getString(StringResources2.startup_server_error));
        }

        JSONObject message = body.optJSONObject("message");
        if (message != null && !skipMessage) {
            return new StartupUrlEvent(new StartupUrlEvent.Info(
                    message.optString("title", null),
                    message.optString("message", null),
                    message.optString("positiveButtonText", null),
                    message.optString("negativeButtonText", null),
                    message.optString("url", null)));
        }
        if (config.getBoolean("mraEnableChat") && config.getBoolean("mraChatOnBoardingRequired")
                && ChatService.getInstance().getCurrentUser() == null) {
            return new StartupEvent(1);
        }
        return new StartupEvent(SecurityManager.isLoggedIn() ? 2 : 0);
    }

    private String appVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
