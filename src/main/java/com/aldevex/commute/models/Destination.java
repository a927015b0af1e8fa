/*
 * Plain holder for a destination's label, name, address and travel limit, with one getter and one
 * setter per field and no validation.
 */
package com.aldevex.commute.models;

public class Destination {
    private String label;
    private int travelLimit;
    private String name;
    private String address;

    public Destination() {
    }

    public String getLabel() {
        return this.label;
    }
    public int getTravelLimit() {
        return this.travelLimit;
    }
    public String getName() {
        return this.name;
    }
    public String getAddress() {
        return this.address;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The value is stored exactly as given, with no range check, so zero and negative limits are
     * accepted.
     */
    public void setTravelLimit(int minutes) {
        this.travelLimit = minutes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
