package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

/**
 * Stands in for the Intercom SDK's push client (not served by the registry). An Intercom push is
 * one whose "receiver" is "intercom_sdk"; handling it opens the back stack the app gave Intercom.
 */
public class IntercomPushClient {

    public boolean isIntercomPush(Map<String, String> data) {
        return "intercom_sdk".equals(data.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> data) {
        // Shows no notification, unlike the Intercom SDK; the data is unread.
        android.app.TaskStackBuilder stack = io.intercom.android.sdk.Intercom.client().getPushStack();
        if (stack != null) {
            stack.startActivities();
        }
    }
}
