/*
 * Injects a NetworkModule into a MapActivity by assigning its dataStore field directly.
 */
package com.aldevex.activities;

import com.aldevex.di.network.NetworkModule;

public final class MapControllerBinder {
	
    public static void bindController(MapActivity activity, NetworkModule networkModule) {
    	activity.dataStore = networkModule;
    }
}
