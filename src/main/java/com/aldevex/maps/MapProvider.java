/*
 * Looks up the main screen's class by name through BaseApplication.loadClass and checks that it is
 * an Activity. getMainActivityIntent wraps that class in an explicit Intent. getMapActivityClass
 * is the variant that never throws ClassNotFoundException and falls back to MapActivity instead.
 */
package com.aldevex.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aldevex.BaseApplication;
import com.aldevex.activities.MapActivity;

/**
 * The app's main screen, the map activity. A white-label build may swap in its own subclass
 * (CrmlsMapActivity, MapMlsSwitchingActivity) under "activities.MapActivity"; see
 * BaseApplication.loadClass.
 */
public final class MapProvider {

    private MapProvider() {
    }

    public static Class<? extends Activity> getMainActivityClass() throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the loaded class is not an Activity;
        // getMapActivityClass does not catch that.
        return BaseApplication.loadClass("activities.MapActivity").asSubclass(Activity.class);
    }

    public static Intent getMainActivityIntent(Context context) throws ClassNotFoundException {
        return new Intent(context, getMainActivityClass());
    }

    /**
     * The main activity's class; MapActivity itself when the configured one can't be loaded.
     */
    public static Class<? extends Activity> getMapActivityClass() {
        try {
            return getMainActivityClass();
        } catch (ClassNotFoundException e) {
            return MapActivity.class;
        }
    }
}
