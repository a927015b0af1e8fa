/*
 * Maps the field names used in listing data and searches to constants, with EXTRA_FIELD catching
 * every unknown name. fromString turns text into a constant, and getName turns a constant back
 * into text.
 */
package com.aldevex.search;

import android.text.TextUtils;

/**
 * The listing and search fields the app knows by name. Any other non-empty name is an
 * EXTRA_FIELD, kept under its own name.
 */
public enum PropertyField {
    AVAILABLE_ON("AvailableOn"),
    BATHROOMS("Bathrooms"),
    BEDROOMS("Bedrooms"),
    BROKER_OPEN_HOUSE_DATES("BrokerOpenHouseDates"),
    CONTINGENCY("Contingency"),
    EXTRA_FIELD("ExtraField"),
    FAVORITE("Favorite"),
    FEATURED("Featured"),
    HIDDEN_LISTING("HiddenListing"),
    LATITUDE("Latitude"),
    LISTING_DATE("ListingDate"),
    LONGITUDE("Longitude"),
    MLS_ID("MlsId"),
    OPEN_HOUSE("OpenHouse"),
    OPEN_HOUSE_DATES("OpenHouseDates"),
    OPEN_HOUSE_TYPE("OpenHouseType"),
    PRICE("Price"),
    PROPERTY_STATUS("PropertyStatus"),
    PROPERTY_TYPE("PropertyType"),
    RENT("Rent"),
    SQR_FOOTAGE("SqrFootage"),
    YEAR_BUILT("YearBuilt");

    /**
     * Not the same as name(): this is the text that fromString compares against.
     */
    private final String name;

    PropertyField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for a null or empty name; EXTRA_FIELD for a name that is none of the known fields.
     */
    public static PropertyField fromString(String name) {
        if (TextUtils.isEmpty(name))
            return null;

        for (PropertyField field : values()) {
            // The match is case-sensitive: "bedrooms" matches nothing and gives EXTRA_FIELD.
            // "ExtraField" also gives EXTRA_FIELD, because it matches that constant's own name.
            if (field.name.equals(name))
                return field;
        }
        return EXTRA_FIELD;
    }
}
