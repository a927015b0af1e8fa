/*
 * A read-only holder of four share texts. Nothing in the class assigns its fields, so they hold
 * only what a reflective reader such as a JSON parser stores, and null otherwise.
 */
package com.aldevex.models;

/**
 * An agent as the share request gives it: the texts that share the app under the agent's name.
 * Each text may be empty; displayText is the plain text every app can take.
 */
public class Agent2 {

    private String title;
    private String displayText;
    private String socialText;
    private String htmlText;

    /**
     * The subject of the share.
     */
    public String getTitle() {
        return title;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * The shorter text for social apps.
     */
    public String getSocialText() {
        return socialText;
    }

    /**
     * The text with links, for email apps.
     */
    public String getHtmlText() {
        return htmlText;
    }
}
