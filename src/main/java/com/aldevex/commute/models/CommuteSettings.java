/*
 * Mutable holder for one commute's settings: a name, a description, a travel mode, two minute
 * values, an on/off flag, and origin and destination coordinates. Every field is read and written
 * through plain getters and setters with no checks. Unset fields keep Java's defaults of null,
 * zero and false.
 */
package com.aldevex.commute.models;

import com.aldevex.commute.constants.CommuteType;
import com.aldevex.search.Coordinate;

public class CommuteSettings {

    private String description;
    private String name;
    private CommuteType type;
    /**
     * The two minute values are stored independently, and nothing here keeps minutes at or below
     * maxMinutes.
     */
    private int minutes;
    private int maxMinutes;
    private boolean enabled;
    /**
     * Origin and destination stay null until their setters are called, so callers must handle a
     * missing coordinate.
     */
    private Coordinate origin;
    private Coordinate destination;

    public CommuteSettings() {}
    public String getName() {
        return this.name;
    }
    public CommuteType getType() {
        return this.type;
    }
    public String getDescription() {
        return this.description;
    }
    public int getMaxMinutes() {
        return this.maxMinutes;
    }
    public int getMinutes() {
        return this.minutes;
    }
    public boolean isEnabled() {
        return this.enabled;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setType(CommuteType type) {
        this.type = type;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setMaxMinutes(int maxMinutes) { this.maxMinutes = maxMinutes; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
    public Coordinate getOrigin() { return this.origin; }
    public Coordinate getDestination() { return this.destination; }
    public void setOrigin(Coordinate origin) { this.origin = origin; }
    public void setDestination(Coordinate destination) { this.destination = destination; }
}
