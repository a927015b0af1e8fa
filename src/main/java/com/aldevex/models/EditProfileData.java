/*
 * Immutable pair of the server's success flag and the photo address it reports after a profile
 * change, both fixed at construction.
 */
package com.aldevex.models;

/**
 * The app server's answer to a profile change: whether it took it, and the agent's photo address
 * after the change.
 */
public class EditProfileData {

    private final boolean success;
    private final String photoUrl;

    public EditProfileData(boolean success, String photoUrl) {
        this.success = success;
        this.photoUrl = photoUrl;
    }

    public boolean wasSuccessful() {
        return success;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
