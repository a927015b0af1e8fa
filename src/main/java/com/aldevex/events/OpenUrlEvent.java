/*
 * Pairs a URL with the string resource for its page title. Both are fixed when the event is made.
 */
package com.aldevex.events;

/**
 * Asks the activity on screen to show a web page in the app, under the given title.
 */
public class OpenUrlEvent {

    private final String url;
    private final int titleResId;

    public OpenUrlEvent(final String url, final int titleResId) {
        this.url = url;
        this.titleResId = titleResId;
    }

    public String getUrl() {
        return url;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
