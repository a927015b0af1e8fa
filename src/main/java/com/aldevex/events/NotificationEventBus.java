package com.aldevex.events;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusBuilder;

/**
 * Static facade over the default EventBus that also counts subscribers registered as push
 * handlers.
 */
public class NotificationEventBus {

    private static NotificationEventBus instance;

    /**
     * Changed only by registerForPush and unregisterFromPush when expectPush is true. It is never
     * clamped, so unbalanced calls can drive it negative.
     */
    private int pushCount = 0;

    private NotificationEventBus() {
        EventBusBuilder builder = EventBus.b();
        builder.c(false);
        builder.b();
    }

    /**
     * Creates the singleton if needed, but always returns the shared default bus rather than a bus
     * of its own.
     */
    private static EventBus defaultBus() {
        if (instance == null) instance = new NotificationEventBus();
        return EventBus.d();
    }

    private static NotificationEventBus getInstance() {
        if (instance == null) instance = new NotificationEventBus();
        return instance;
    }


    //region Public API

    /*!
    Checks if there are subscribers that are for notification events
    */
    public static boolean hasPushHandlers() {
        // True only while more increments than decrements have been made.
        return getInstance().pushCount > 0;
    }

    public static boolean hasSubscriberForEvent(Class<?> clazz) {
        return defaultBus().g(clazz);
    }


    public static void register(Object subscriber) {
        defaultBus().l(subscriber);
    }

    public static void registerSticky(Object subscriber) {
        defaultBus().o(subscriber);
    }

    public static void unregister(Object subscriber) {
        defaultBus().q(subscriber);
    }

    /*!
    Adds the subscriber unless it is already on the bus; with expectPush it is also counted as a push handler.

    Note: You must also call unregisterFromPush to balance out the counting
     */
    public static void registerForPush(Object subscriber, boolean expectPush) {
        if(!defaultBus().j(subscriber)) {
            unregister(subscriber);
        }

        // Incremented on every call with expectPush, even for a subscriber already counted. Each
        // call needs one matching unregisterFromPush with expectPush true.
        if(expectPush) {
            getInstance().pushCount++;
            j.a.a.a("Push notification handler count: " + getInstance().pushCount);
        }
    }

    public static void registerIfAbsent(Object subscriber) {
        if(!defaultBus().j(subscriber)) {
            defaultBus().s(subscriber);
        }
    }


    public static void registerDefaultHandlers() {
        defaultBus().t(StartupEvent.class);
        defaultBus().t(StartupUrlEvent.class);
        defaultBus().t(StartupErrorEvent.class);
    }

    public static boolean isRegistered(Object subscriber) {
        return defaultBus().u(subscriber);
    }

    public static void unregisterHandler(Object subscriber) {
        defaultBus().w(subscriber);
    }

    /**
     * Removes the handler first, then lowers the count only when expectPush is true. Pass the same
     * flag that was used at registration.
     */
    public static void unregisterFromPush(Object subscriber, boolean expectPush) {

        unregisterHandler(subscriber);

        if(expectPush) {
            getInstance().pushCount--;
            j.a.a.a("Push notification handler count: " +  getInstance().pushCount);
        }
    }

    //endregion
}
