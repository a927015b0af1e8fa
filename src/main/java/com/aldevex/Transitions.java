package com.aldevex;

/**
 * Transition resource ids.
 */
public final class Transitions {
    public static final int bounds_change_transition = R.transition.bounds_change_transition;
}
