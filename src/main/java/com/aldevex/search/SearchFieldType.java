/*
 * Names the editors a search field can use and parses them from setting text.
 */
package com.aldevex.search;

/**
 * How a configured search field (mraSearchFieldList) is edited and stored in FilterCriteria.
 */
public enum SearchFieldType {
    CHECKBOX,
    DATE,
    MIN_RANGE,
    MAX_RANGE,
    MIN_MAX_RANGE,
    OPTION_LIST;

    /**
     * The type named by a setting, ignoring case; null when no type has that name.
     */
    public static SearchFieldType fromString(String name) {
        // A null name matches nothing and gives null; "min_max_range" gives MIN_MAX_RANGE.
        for (SearchFieldType type : values()) {
            if (type.name().equalsIgnoreCase(name))
                return type;
        }
        return null;
    }
}
