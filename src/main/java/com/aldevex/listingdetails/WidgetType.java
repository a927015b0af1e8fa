/*
 * Lists the widget kinds, and fromString matches the server's type text against them without
 * regard to case, so "header" gives Header.
 */
package com.aldevex.listingdetails;

/**
 * The kinds of listing detail widgets, named as the details server's "type" names them.
 */
public enum WidgetType {
    Header,
    Details,
    ButtonAction,
    CommuteTime;

    /**
     * The type of that name, ignoring case; null when there is none.
     */
    public static WidgetType fromString(String name) {
        for (WidgetType type : values()) {
            if (type.name().equalsIgnoreCase(name))
                return type;
        }
        // Also reached for a null name, since equalsIgnoreCase(null) is false.
        return null;
    }
}
