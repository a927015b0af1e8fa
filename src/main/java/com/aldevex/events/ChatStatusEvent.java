/*
 * Carries the title a chat screen shows, either as text or as a string resource, with an optional
 * subtitle and the chatOpen flag. Text takes precedence over a resource whenever text is set.
 */
package com.aldevex.events;

/**
 * The title (and subtitle) the chat screens show for what is on top, by resource or as text. An
 * event without a title (the back stack emptied) changes no title. chatOpen tells the main screen
 * that a chat or contact screen holds the title.
 */
public class ChatStatusEvent {

    private final CharSequence title;
    private final CharSequence subtitle;
    private final int titleRes;
    private final int subtitleRes;
    private final boolean chatOpen;

    private ChatStatusEvent(CharSequence title, CharSequence subtitle, int titleRes, int subtitleRes, boolean chatOpen) {
        this.title = title;
        this.subtitle = subtitle;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.chatOpen = chatOpen;
    }

    public ChatStatusEvent(int titleRes) {
        // A resource title on its own counts as an open chat.
        this(null, null, titleRes, -1, true);
    }

    public ChatStatusEvent(int titleRes, boolean chatOpen) {
        this(null, null, titleRes, -1, chatOpen);
    }

    public ChatStatusEvent(CharSequence title) {
        // chatOpen follows whether a title was given. A null title makes an event that updates no
        // title and reports no chat open, because titleRes is 0.
        this(title, null, 0, -1, title != null);
    }

    public ChatStatusEvent(String title, boolean chatOpen) {
        this(title, null, 0, -1, chatOpen);
    }

    public ChatStatusEvent(String title, CharSequence subtitle, boolean chatOpen) {
        this(title, subtitle, 0, -1, chatOpen);
    }

    public boolean hasResourceIds() {
        // True only for a resource title with no text; a titleRes of 0 means there is no resource.
        return title == null && titleRes != 0;
    }

    public boolean shouldUpdateTitle() {
        return title != null || titleRes != 0;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /** -1 when there is no subtitle resource. */
    public int getSubtitleRes() {
        // Every public constructor passes -1, so this always returns -1.
        return subtitleRes;
    }

    public boolean isChatOpen() {
        return chatOpen;
    }
}
