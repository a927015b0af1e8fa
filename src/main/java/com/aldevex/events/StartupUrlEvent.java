/*
 * Wraps an Info that holds the startup dialog's texts and the link it may open. The event only
 * hands the Info on, and the Info is immutable.
 */
package com.aldevex.events;

/**
 * Posted when the server has a message to show before the app starts, with an optional link.
 */
public class StartupUrlEvent {

    /**
     * What the startup dialog shows.
     */
    public static class Info {
        private final String title;
        private final String message;
        private final String positiveButtonText;
        private final String negativeButtonText;
        private final String url;

        /**
         * Every value is stored exactly as passed; missing texts get no defaults.
         */
        public Info(final String title, final String message, final String positiveButtonText,
                final String negativeButtonText, final String url) {
            this.title = title;
            this.message = message;
            this.positiveButtonText = positiveButtonText;
            this.negativeButtonText = negativeButtonText;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getPositiveButtonText() {
            return positiveButtonText;
        }

        public String getNegativeButtonText() {
            return negativeButtonText;
        }

        public String getUrl() {
            return url;
        }
    }

    private final Info info;

    public StartupUrlEvent(final Info info) {
        this.info = info;
    }

    public Info getInfo() {
        return info;
    }
}
