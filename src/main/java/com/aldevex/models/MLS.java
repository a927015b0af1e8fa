/*
 * Immutable description of one listing service. It is built either directly or by fromBundle from
 * a settings entry, and every field is fixed once made.
 */
package com.aldevex.models;

import android.os.Bundle;

/**
 * One MLS (listing service) the app can show listings of, as configured in mraMlsList.
 */
public class MLS {

    private final int id;
    private final String name;
    private final String title;
    private final String subtitle;
    private final String logoUrl;

    public MLS(int id, String name, String title, String subtitle, String logoUrl) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.logoUrl = logoUrl;
    }

    /**
     * From its settings entry {id, name, title, subtitle, logoUrl}; the name stands for a missing
     * title.
     */
    public static MLS fromBundle(Bundle bundle) {
        String name = bundle.getString("name");
        String title = bundle.getString("title");
        // A missing id reads -1 through getInt's default. A missing name leaves both the name and
        // the title null.
        return new MLS(bundle.getInt("id", -1), name, title != null ? title : name,
                bundle.getString("subtitle"), bundle.getString("logoUrl"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
