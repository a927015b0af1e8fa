/*
 * Each constant pairs its row text with an agentOnly flag, which ContactMenuView reads to hide the
 * row while no one is logged in. Declaration order is the drawer's row order. Configuration names
 * options by constant name, not label, so renaming a constant breaks lookups through fromName,
 * while labels may change freely.
 */
package com.aldevex.views;

/**
 * The entries of the main screen's contact menu (the side drawer). Choosing one posts it on the
 * NotificationEventBus, where the main screen acts on it. SELECT_DEFAULT is posted by screens that
 * close and want the menu to show its default entry again; it is never listed.
 */
public enum ContactMenuOption {
    AgentRoster("Agent Roster", false),
    FindAnAgent("Find an Agent", false),
    BookAShowing("Book a Showing", false),
    Chat("Chat", false),
    Messages("Messages", false),
    ContactUs("Contact Us", false),
    EditProfile("Edit Profile", true),
    Favorites("Favorites", false),
    HiddenListings("Hidden Listings", false),
    HomeSpotter("HomeSpotter", false),
    Intercom("Help", false),
    Logout("Log Out", true),
    MlsCarts("MLS Carts", true),
    MyContacts("My Contacts", true),
    HSContacts("Contacts", true),
    MyListings("My Listings", true),
    MyListingsIdx("My Office Listings", true),
    MortgageCalculator("Mortgage Calculator", false),
    SavedSearches("Saved Searches", false),
    EditableSavedSearches("My Saved Searches", false),
    SearchNearby("Search Nearby", false),
    ShareApp("Share This App", false),
    ShowAgentProfile("My Agent", false),
    ShowEula("License Agreement", false),
    ShowDisclosure("Disclosure", false),
    ShowPrivacyPolicy("Privacy Policy", false),
    ShowTermsOfUse("Terms of Use", false),
    /**
     * The label is empty since the row is never built.
     */
    SELECT_DEFAULT("", false);

    private final String label;
    private final boolean agentOnly;

    ContactMenuOption(String label, boolean agentOnly) {
        this.label = label;
        this.agentOnly = agentOnly;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Shown only to a logged-in agent.
     */
    public boolean isAgentOnly() {
        return agentOnly;
    }

    /**
     * The option of the given name (as in the mraContactMenuList setting); null when none.
     */
    public static ContactMenuOption fromName(String name) {
        for (ContactMenuOption option : values()) {
            // Case-insensitive, so "logout" and "LOGOUT" both find Logout; a null name matches
            // nothing and gives null.
            if (option.name().equalsIgnoreCase(name))
                return option;
        }
        return null;
    }
}
