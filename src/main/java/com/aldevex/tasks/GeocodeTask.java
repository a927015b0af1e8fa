/*
 * Geocodes one address string in the background into at most MAX_RESULTS android.location.Address
 * objects. With useDeviceGeocoder the platform Geocoder answers. Otherwise the address goes as a
 * query parameter to the configured URL, and each JSON result is copied into an Address. Any
 * exception on either path is logged and becomes null, so the listener can tell failure (null)
 * from no matches (an empty list). The listener is set after construction and hears the result
 * only if it is set before onPostExecute runs.
 */
package com.aldevex.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;

import com.aldevex.config.AppConfig;
import com.aldevex.http.BaseHttpService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Finds the places an address may mean (execute(address)), with the app's geocoding server
 * (mraGeocodeUrl, answering {"results": [{"name", "address", "latitude", "longitude"}]}) or, with
 * useDeviceGeocoder, the device's Geocoder. The listener gets the matches, or null on failure.
 */
public class GeocodeTask extends AsyncTask<String, Void, List<Address>> {

    public interface GeocodeListener {
        void onAddressesFound(List<Address> addresses);
    }

    private static final int MAX_RESULTS = 5;

    private final Context context;
    private final boolean useDeviceGeocoder;
    private GeocodeListener listener;

    public GeocodeTask(Context context, boolean useDeviceGeocoder) {
        // The application context is kept, so a running task does not hold on to the screen that
        // started it.
        this.context = context.getApplicationContext();
        this.useDeviceGeocoder = useDeviceGeocoder;
    }

    public void setListener(GeocodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<Address> doInBackground(String... addresses) {
        try {
            if (useDeviceGeocoder) {
                return new Geocoder(context, Locale.getDefault()).getFromLocationName(addresses[0], MAX_RESULTS);
            }
            String url = Uri.parse(AppConfig.getInstance().getString("mraGeocodeUrl")).buildUpon()
                    .appendQueryParameter("address", addresses[0]).build().toString();
            JSONArray results = new JSONObject(BaseHttpService.getInstance().get(url)).getJSONArray("results");
            List<Address> found = new ArrayList<>();
            // Both bounds apply: seven server results give five addresses, and two give two.
            for (int i = 0; i < results.length() && i < MAX_RESULTS; i++) {
                JSONObject result = results.getJSONObject(i);
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(result.optString("name"));
                address.setAddressLine(0, result.optString("address"));
                // getDouble throws when a coordinate is missing, which fails the whole lookup
                // rather than dropping one entry.
                address.setLatitude(result.getDouble("latitude"));
                address.setLongitude(result.getDouble("longitude"));
                found.add(address);
            }
            return found;
        } catch (Exception e) {
            Timber.e(e, "Geocoding failed for %s", addresses[0]);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Address> addresses) {
        if (listener != null) {
            listener.onAddressesFound(addresses);
        }
    }
}
