// Stands in for Google Maps' MapsInitializer (com.google.android.gms:play-services-maps): there
// is nothing to load.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
