// Stands in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): the service Firebase hands messages and new tokens to. A test or the console driver delivers them as the device would, by calling onMessageReceived / onNewToken on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
