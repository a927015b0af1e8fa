/*
 * Groups the fixed option sets that property search uses: listing statuses and the app's own
 * cluster type, each with a display name; search item kinds that Gson maps to JSON names; where
 * results come from; and open house kinds parsed from text. optionList finds a field's configured
 * choices in AppConfig, using a setting name built from the field, and returns the OptionList that
 * the search screens show.
 */
package com.aldevex.search;

import com.aldevex.config.AppConfig;
import com.google.gson.annotations.SerializedName;

/**
 * The kinds of searches, search items, listing statuses and open houses the app offers.
 */
public class HomeOptions {

    /**
     * Each status keeps its display name apart from the constant name, so renaming a constant
     * leaves getName unchanged.
     */
    public enum PropertyStatus {
        ACTIVE("Active"),
        PENDING("Pending"),
        SOLD("Sold");

        private final String name;

        PropertyStatus(String name) {
            this.name = name;
        }

        /**
         * The status as the option lists and the search server name it.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * Listing types the app itself gives: a cluster of listings that stand behind one another.
     */
    public enum PropertyType {
        GENERIC_CLUSTER("Cluster");

        private final String name;

        PropertyType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * What a search suggestion or saved search stands for. Gson reads and writes it by its JSON
     * name.
     */
    public enum SearchItem {
        @SerializedName("current_location") CURRENT_LOCATION("Current Location", "current_location"),
        @SerializedName("filter") FILTER("Filter", "filter"),
        @SerializedName("listing") LISTING("Listing", "listing"),
        @SerializedName("area") SERVER_AREA("Area", "area"),
        @SerializedName("bounded_search") BOUNDED_SEARCH("Bounded Search", "bounded_search");

        private final String fullName;
        private final String jsonName;

        SearchItem(String fullName, String jsonName) {
            this.fullName = fullName;
            this.jsonName = jsonName;
        }

        public String getFullName() {
            return fullName;
        }

        public String getJsonName() {
            return jsonName;
        }
    }

    /**
     * Where the results of a search come from: the map's region (GPS, LAST_MAP, REGION_MAP) or a
     * list (LIST, REGION_LIST).
     */
    public enum SearchType {
        GPS,
        LAST_MAP,
        LIST,
        REGION_LIST,
        REGION_MAP
    }

    public enum OpenHouseType {
        BOTH,
        PUBLIC,
        BROKER;

        /**
         * Matches the constant's name, ignoring case; null when none matches.
         */
        public static OpenHouseType fromString(String name) {
            // Scans all three constants. A null name matches nothing, because equalsIgnoreCase
            // returns false for null, so the result is null. For example, "public" gives PUBLIC.
            for (OpenHouseType type : values()) {
                if (type.name().equalsIgnoreCase(name))
                    return type;
            }
            return null;
        }
    }

    /**
     * The configured options of a search field: the option list setting named
     * "mraFilter" + fieldName + "List"; null when there is none.
     */
    public static OptionList optionList(String fieldName) {
        // For fieldName "Bedrooms" the setting read is "mraFilterBedroomsList".
        return AppConfig.getInstance().getOptionList("mraFilter" + fieldName + "List");
    }
}
