/*
 * Holds a single Apply or Clear state for the map's commute-time locations, fixed when the event
 * is made.
 */
package com.aldevex.events;

/**
 * The commute-time locations were applied to the map or cleared from it.
 */
public class CommuteTimeEvent {

    public enum State {
        Apply, Clear
    }

    private final State state;

    public CommuteTimeEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
