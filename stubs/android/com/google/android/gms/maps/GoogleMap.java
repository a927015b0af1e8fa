// Stands in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), which needs
// Google Play services at run time. Only what the app's code uses.
package com.google.android.gms.maps;

/**
 * A map the app holds on to, such as the one a feed item's map preview keeps.
 */
public final class GoogleMap {
}
