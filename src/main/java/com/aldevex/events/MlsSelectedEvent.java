/*
 * Holds an MLS id. The value -1, set by the no-argument constructor, stands for a request to show
 * the chooser rather than for an MLS.
 */
package com.aldevex.events;

/**
 * An MLS was chosen (by its id), or, with no id, the MLS chooser is asked for.
 */
public class MlsSelectedEvent {

    private final int mlsId;

    public MlsSelectedEvent(int mlsId) {
        this.mlsId = mlsId;
    }

    /**
     * Asks for the chooser.
     */
    public MlsSelectedEvent() {
        this(-1);
    }

    public int getMlsId() {
        return mlsId;
    }

    public boolean shouldShowChooser() {
        return mlsId == -1;
    }
}
