/*
 * Carries the startup outcome as a status code that is fixed when the event is posted.
 */
package com.aldevex.events;

/**
 * Posted when startup has finished: status 0 or 2 opens the main screen, 1 starts chat
 * onboarding.
 */
public class StartupEvent {

    private final int status;

    public StartupEvent(final int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
