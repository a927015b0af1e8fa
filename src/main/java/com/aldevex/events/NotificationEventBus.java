/*
 * Static front for one process-wide greenrobot EventBus that also keeps a count of push handlers.
 * The first call to any method creates the private instance, whose constructor installs a default
 * bus that does not log events with no subscriber. After that, each call goes through
 * EventBus.getDefault(). registerForPush and unregisterFromPush need to be called in pairs with
 * the same expectPush value so that pushCount, which hasPushHandlers reads, stays balanced.
 */
package com.aldevex.events;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusBuilder;
import timber.log.Timber;

public class NotificationEventBus {

    private static NotificationEventBus instance;

    private int pushCount = 0;

    /**
     * installDefaultEventBus makes this builder's bus the library default and throws if a default
     * already exists, so this must run before anything calls EventBus.getDefault() directly.
     */
    private NotificationEventBus() {
        EventBusBuilder builder = EventBus.builder();
        builder.logNoSubscriberMessages(false);
        builder.installDefaultEventBus();
    }

    /**
     * Creating the instance first makes sure the customised default is installed before getDefault
     * is asked for it.
     */
    private static EventBus defaultBus() {
        if (instance == null) instance = new NotificationEventBus();
        return EventBus.getDefault();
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
        return getInstance().pushCount > 0;
    }

    public static boolean hasSubscriberForEvent(Class<?> clazz) {
        return defaultBus().hasSubscriberForEvent(clazz);
    }


    public static void register(Object subscriber) {
        defaultBus().register(subscriber);
    }

    public static void post(Object event) {
        defaultBus().post(event);
    }

    public static void postSticky(Object event) {
        defaultBus().postSticky(event);
    }

    public static void removeStickyEvent(Object event) {
        defaultBus().removeStickyEvent(event);
    }

    public static void registerSticky(Object subscriber) {
        defaultBus().registerSticky(subscriber);
    }

    public static void unregister(Object subscriber) {
        defaultBus().unregister(subscriber);
    }

    /*!
    Adds the subscriber unless it is already on the bus; with expectPush it is also counted as a push handler.

    Note: You must also call unregisterFromPush to balance out the counting
     */
    public static void registerForPush(Object subscriber, boolean expectPush) {
        // Checking isRegistered first avoids the exception EventBus throws when the same
        // subscriber registers twice.
        if(!defaultBus().isRegistered(subscriber)) {
            defaultBus().register(subscriber);
        }

        if(expectPush) {
            getInstance().pushCount++;
            Timber.d("Push notification handler count: " + getInstance().pushCount);
        }
    }

    public static void registerIfAbsent(Object subscriber) {
        if(!defaultBus().isRegistered(subscriber)) {
            defaultBus().register(subscriber);
        }
    }


    /**
     * Clears any sticky startup, startup URL and startup error events so they are not delivered
     * again to the next sticky registration.
     */
    public static void registerDefaultHandlers() {
        defaultBus().removeStickyEvent(StartupEvent.class);
        defaultBus().removeStickyEvent(StartupUrlEvent.class);
        defaultBus().removeStickyEvent(StartupErrorEvent.class);
    }

    public static boolean isRegistered(Object subscriber) {
        return defaultBus().isRegistered(subscriber);
    }

    public static void unregisterHandler(Object subscriber) {
        defaultBus().unregister(subscriber);
    }

    /**
     * The subscriber is removed whatever expectPush is; only the counter depends on the flag. For
     * example, two push registrations followed by one push unregister leave pushCount at 1.
     */
    public static void unregisterFromPush(Object subscriber, boolean expectPush) {

        unregisterHandler(subscriber);

        if(expectPush) {
            getInstance().pushCount--;
            Timber.d("Push notification handler count: " +  getInstance().pushCount);
        }
    }

    //endregion
}
