/*
 * Two constants copied from R.anim, each equal to the id aapt assigned to the anim resource of the
 * same name.
 */
package com.aldevex;

/**
 * View animation resource ids (res/anim), for activity and fragment transitions.
 */
public final class AnimationResources {
    public static final int activity_fade_in = R.anim.activity_fade_in;
    public static final int activity_fade_out = R.anim.activity_fade_out;
}
