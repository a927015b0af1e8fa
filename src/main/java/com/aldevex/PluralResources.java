package com.aldevex;

/**
 * Plurals resource ids, resolved with getQuantityString.
 */
public final class PluralResources {
    public static final int conversation_deleted = R.plurals.conversation_deleted;
    public static final int new_messages = R.plurals.new_messages;
}
