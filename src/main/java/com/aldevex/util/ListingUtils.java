/*
 * Builds intents that hand a listing to apps outside this one.
 */
package com.aldevex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aldevex.search.HomeAnnotation;

/**
 * Things to do with a listing outside the app.
 */
public class ListingUtils {

    /**
     * Directions to the listing in the device's maps app: to its coordinate, labelled with its
     * address, or to its address when it has no coordinate.
     */
    public static Intent getDirectionsIntent(Context context, HomeAnnotation annotation) {
        String address = annotation.getAddressText();
        // The geo URI form lat,lng(label) drops a pin with the label, and encoding the address
        // keeps its spaces and commas from breaking the query. Without a coordinate, the address
        // itself is searched.
        Uri uri = annotation.getCoordinate() != null
                ? Uri.parse("geo:0,0?q=" + annotation.getCoordinate().getLatitude() + "," + annotation.getCoordinate().getLongitude()
                        + "(" + Uri.encode(address) + ")")
                : Uri.parse("geo:0,0?q=" + Uri.encode(address));
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
