package io.intercom.android.sdk;

import android.app.TaskStackBuilder;

import io.intercom.android.sdk.identity.Registration;

/**
 * Stands in for the Intercom SDK (not served by the registry): the members the app calls. It keeps
 * the identified user and the back stack for Intercom pushes in memory; nothing is sent.
 */
public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    private String userId;
    private TaskStackBuilder pushStack;
    private int messengerOpenings;

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        userId = registration.getUserId();
    }

    public void reset() {
        userId = null;
    }

    /**
     * The back stack an Intercom push opens over.
     */
    public void handlePushMessage(TaskStackBuilder taskStackBuilder) {
        pushStack = taskStackBuilder;
    }

    /**
     * Opens the Intercom messenger; the stand-in counts the openings (nothing is shown).
     */
    public void displayMessenger() {
        messengerOpenings++;
    }

    public int getMessengerOpenings() {
        return messengerOpenings;
    }

    public String getUserId() {
        return userId;
    }

    public TaskStackBuilder getPushStack() {
        return pushStack;
    }
}
