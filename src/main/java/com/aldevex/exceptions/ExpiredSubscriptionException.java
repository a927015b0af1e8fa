/*
 * Extends the user-facing exception with the subscription error code and the account's email
 * address.
 */
package com.aldevex.exceptions;

/**
 * An agent login refused for the account's subscription. Error codes: 0 no subscription (a trial
 * may be started), 1 the trial has expired, 2 the subscription has expired.
 */
public class ExpiredSubscriptionException extends AldeVexException {

    /**
     * These are the codes getErrorCode returns. The constructor accepts any int and does not check
     * it against them.
     */
    public static final int NO_SUBSCRIPTION = 0;
    public static final int TRIAL_EXPIRED = 1;
    public static final int SUBSCRIPTION_EXPIRED = 2;

    private final int errorCode;
    private final String emailAddress;

    public ExpiredSubscriptionException(final String message, final int errorCode, final String emailAddress) {
        super(message);
        this.errorCode = errorCode;
        this.emailAddress = emailAddress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
