/*
 * Lists the travel modes; fromName turns a stored or received name back into a mode.
 */
package com.aldevex.commute.constants;

/**
 * The ways of getting to a commute location. A CommuteTime keeps one travel time per type.
 */
public enum CommuteType {
    DRIVE,
    TRANSIT,
    WALK,
    BIKE;

    /**
     * The type whose name() is the given name, in any case. A null or unknown name gives DRIVE,
     * the mode a new CommuteTime starts with.
     */
    public static CommuteType fromName(String name) {
        for (CommuteType type : values()) {
            // equalsIgnoreCase returns false for null, so a null name falls through to DRIVE;
            // "transit" gives TRANSIT.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return DRIVE;
    }
}
