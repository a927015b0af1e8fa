// Stands in for Google Maps' MapsInitializer (com.google.android.gms:play-services-maps), which
// needs Google Play services at run time. Only what the app's code uses.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Nothing to load here; answers success (0, as ConnectionResult.SUCCESS). */
    public static int initialize(Context context) {
        return 0;
    }
}
