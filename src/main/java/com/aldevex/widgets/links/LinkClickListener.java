/*
 * A callback that receives the URL of whichever link in a text was tapped.
 */
package com.aldevex.widgets.links;

/**
 * Told which link of a text was tapped.
 */
public interface LinkClickListener {
    void onLinkClick(String url);
}
