/*
 * Downloads GeoJSON from a URL in the background and turns it into CoordinateRegionPolygon objects
 * for a SearchDownloadCallback. doInBackground keeps the raw text in geoJson and any failure text
 * in error. onPostExecute reads those fields on the main thread to choose onError or
 * onPolygonsLoaded, and a cancelled task reports onCancelled instead. readPolygons walks the
 * GeoJSON object tree recursively, and readPolygon turns one list of rings into a polygon with
 * pockets.
 */
package com.aldevex.tasks;

import android.os.AsyncTask;

import com.aldevex.http.BaseHttpService;
import com.aldevex.search.CoordinateRegionPolygon;
import com.aldevex.tasks.geojson.SearchDownloadCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a search area (execute(url)) as GeoJSON and reads its polygons: each Polygon's outer
 * ring, with its other rings as pockets, and each part of a MultiPolygon.
 */
public class BoundedSearchTask extends AsyncTask<String, Void, List<CoordinateRegionPolygon>> {

    private final SearchDownloadCallback callback;
    private String geoJson;
    /**
     * Non-null only after a download or parse failure; it makes onPostExecute report an error, so
     * a null polygon list is never read there.
     */
    private String error;

    public BoundedSearchTask(SearchDownloadCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        // A task that is still PENDING, or one cancelled while running, counts as not running.
        return getStatus() == Status.RUNNING && !isCancelled();
    }

    @Override
    protected List<CoordinateRegionPolygon> doInBackground(String... urls) {
        try {
            geoJson = BaseHttpService.getInstance().get(urls[0]);
            return readPolygons(new JSONObject(geoJson));
        } catch (IOException | JSONException e) {
            error = "The search area could not be loaded.";
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<CoordinateRegionPolygon> polygons) {
        if (error != null) {
            callback.onError(error);
        } else {
            // An empty list becomes null, so a FeatureCollection whose features are all Points
            // gives the callback regions == null.
            callback.onPolygonsLoaded(geoJson, polygons.isEmpty() ? null : polygons);
        }
    }

    @Override
    protected void onCancelled(List<CoordinateRegionPolygon> polygons) {
        callback.onCancelled();
    }

    static List<CoordinateRegionPolygon> readPolygons(JSONObject json) throws JSONException {
        List<CoordinateRegionPolygon> polygons = new ArrayList<>();
        // optString gives an empty string when type is absent, and any type other than the four
        // below adds nothing, so Point or LineString geometry is skipped.
        String type = json.optString("type");
        if ("FeatureCollection".equals(type)) {
            JSONArray features = json.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                polygons.addAll(readPolygons(features.getJSONObject(i)));
            }
        } else if ("Feature".equals(type)) {
            polygons.addAll(readPolygons(json.getJSONObject("geometry")));
        } else if ("Polygon".equals(type)) {
            polygons.add(readPolygon(json.getJSONArray("coordinates")));
        } else if ("MultiPolygon".equals(type)) {
            JSONArray parts = json.getJSONArray("coordinates");
            for (int i = 0; i < parts.length(); i++) {
                polygons.add(readPolygon(parts.getJSONArray(i)));
            }
        }
        return polygons;
    }

    /**
     * GeoJSON positions are [longitude, latitude].
     */
    private static CoordinateRegionPolygon readPolygon(JSONArray rings) throws JSONException {
        JSONArray outer = rings.getJSONArray(0);
        CoordinateRegionPolygon polygon = new CoordinateRegionPolygon(outer.length());
        for (int i = 0; i < outer.length(); i++) {
            // Latitude comes from index 1 and longitude from index 0, so the position [-93.2,
            // 44.9] adds the point 44.9, -93.2.
            polygon.addLatLng(outer.getJSONArray(i).getDouble(1), outer.getJSONArray(i).getDouble(0));
        }
        // Ring 0 is the outer boundary; every later ring becomes a pocket, read with the same
        // index swap.
        for (int r = 1; r < rings.length(); r++) {
            JSONArray ring = rings.getJSONArray(r);
            List<com.aldevex.search.Coordinate> pocket = new ArrayList<>();
            for (int i = 0; i < ring.length(); i++) {
                pocket.add(new com.aldevex.search.Coordinate(ring.getJSONArray(i).getDouble(1), ring.getJSONArray(i).getDouble(0)));
            }
            polygon.addPocketRing(pocket);
        }
        return polygon;
    }
}
