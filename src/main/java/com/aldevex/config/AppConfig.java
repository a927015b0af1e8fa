/*
 * Holds the app's settings as one JSON object. getInstance loads it once from the settings.json
 * asset, and updateFromPreferences then overwrites it key by key from SharedPreferences. The typed
 * getters read that object on each call, so every later read sees a preference update; most return
 * null, 0, false or an empty list when a key is absent. toBundle turns object and list settings
 * into Bundles, which searchFieldParams relies on to look up mraSearchFieldList entries.
 * getHeaders and prepareConnection add mraHttpHeaders only to addresses that start with one of the
 * configured server roots.
 */
package com.aldevex.config;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.aldevex.BaseApplication;
import com.aldevex.search.CoordinateRegionMinMax;
import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;
import com.aldevex.search.SearchFieldType;
import com.aldevex.search.ThemeItem;
import com.aldevex.search.ThemeList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's settings: read from assets/settings.json, then updated from preferences.
 */
public class AppConfig {

    /**
     * A single instance for the whole process, created under getInstance's lock on the first call
     * and kept after that.
     */
    private static AppConfig instance;

    /**
     * Every getter shares this object, and updateFromPreferences changes it in place, so a value
     * read before an update can differ from one read after it.
     */
    private final JSONObject settings;

    private AppConfig(final JSONObject settings) {
        this.settings = settings;
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            // A read or parse failure becomes an IllegalStateException and instance stays null, so
            // the next call tries again.
            try (InputStream in = BaseApplication.requireInstance().getAssets().open("settings.json")) {
                instance = new AppConfig(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Unable to read settings.json", e);
            }
        }
        return instance;
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop; each chunk of up to 8192
        // bytes is appended in order.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Every stored preference replaces the setting of the same name.
     */
    public synchronized void updateFromPreferences(final SharedPreferences prefs) {
        // A preference whose key is not in settings.json is added as a new setting. Values keep
        // their preference types: Boolean, Integer, Long, Float, String or a Set of strings.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                settings.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // Not a value a setting can hold; the setting keeps its value.
            }
        }
    }

    public boolean has(final String key) {
        // A key stored as JSON null counts as absent here, so getString returns null and isEnabled
        // returns false for it.
        return settings.has(key) && !settings.isNull(key);
    }

    /**
     * Null when the setting is absent.
     */
    public String getString(final String key) {
        // optString turns non-string values into text, so a stored number 5 comes back as "5".
        return has(key) ? settings.optString(key) : null;
    }

    /**
     * The app's name as the settings give it (mraAppName).
     */
    public String getAppName() {
        return getString("mraAppName");
    }

    public boolean getBoolean(final String key) {
        // optBoolean also accepts the strings "true" and "false" in any case; any other value, or
        // an absent key, gives false.
        return settings.optBoolean(key, false);
    }

    /**
     * Whether a setting is on: true, or a value (such as a code) that is neither empty nor
     * "false"; false when absent.
     */
    public boolean isEnabled(final String key) {
        Object value = has(key) ? settings.opt(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Example: "ABC" gives true, while "" and "False" give false. The number 0 gives true,
        // because its text "0" is neither empty nor "false".
        return value != null && !value.toString().isEmpty() && !"false".equalsIgnoreCase(value.toString());
    }

    public double getDouble(final String key, final double fallback) {
        // optDouble also converts numeric strings; a missing or non-numeric value gives fallback.
        return settings.optDouble(key, fallback);
    }

    /**
     * A setting naming a drawable ("splash_logo"), as its resource id; 0 when absent or unknown.
     */
    public int getDrawableResource(final String key) {
        String name = getString(key);
        if (name == null || name.isEmpty()) {
            return 0;
        }
        BaseApplication app = BaseApplication.requireInstance();
        // getIdentifier returns 0 when the app's package has no drawable of that name.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    /**
     * A colour setting ("#RRGGBB" or "#AARRGGBB"); transparent when absent.
     */
    public int getColor(final String key) {
        String value = getString(key);
        // parseColor throws IllegalArgumentException for text it cannot read as a colour, so a
        // malformed setting throws here rather than falling back to transparent.
        return value != null ? android.graphics.Color.parseColor(value) : android.graphics.Color.TRANSPARENT;
    }

    /**
     * A text colour setting; black when absent.
     */
    public int getTextColor(final String key) {
        // The has check picks black before getColor is reached, because getColor would give
        // transparent for an absent key.
        return has(key) ? getColor(key) : android.graphics.Color.BLACK;
    }

    /**
     * Gives an alert dialog's buttons the colour; other dialogs stay as they are.
     */
    public void applyDialogColor(final android.content.res.Resources resources, final android.app.Dialog dialog, final int color) {
        if (dialog instanceof android.app.AlertDialog) {
            int[] buttons = {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_NEUTRAL};
            for (int which : buttons) {
                // getButton returns null for a button the dialog lacks or has not created yet, so
                // only buttons that exist when this runs are coloured.
                android.widget.Button button = ((android.app.AlertDialog) dialog).getButton(which);
                if (button != null) {
                    button.setTextColor(color);
                }
            }
        }
    }

    /**
     * A theme list setting (an object of status name to {id, name, backgroundColor, textColor});
     * null when absent.
     */
    public ThemeList getThemeList(final String key) {
        JSONObject object = settings.optJSONObject(key);
        if (object == null) {
            return null;
        }
        // A LinkedHashMap keeps the themes in the order in which the object's keys are iterated.
        LinkedHashMap<String, ThemeItem> themes = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String name = keys.next();
            JSONObject theme = object.optJSONObject(name);
            if (theme != null) {
                // Entries that are not objects are skipped. A missing id becomes 0, and a missing
                // string becomes null.
                themes.put(name, ThemeItem.parse(name, theme.optInt("id"), theme.optString("name", null),
                        theme.optString("backgroundColor", null), theme.optString("textColor", null)));
            }
        }
        return new ThemeList(themes);
    }

    public int getInt(final String key) {
        return settings.optInt(key, 0);
    }

    public double getDouble(final String key) {
        return settings.optDouble(key, 0);
    }

    /**
     * A setting holding an object, as a Bundle of its values; null when absent.
     */
    public Bundle getBundle(final String key) {
        JSONObject object = settings.optJSONObject(key);
        return object != null ? toBundle(object) : null;
    }

    /**
     * A setting holding a list of objects, as Bundles; empty when absent.
     */
    public ArrayList<Bundle> getBundleList(final String key) {
        ArrayList<Bundle> list = new ArrayList<>();
        JSONArray array = settings.optJSONArray(key);
        // The null check in the loop condition makes an absent or non-list setting give an empty
        // list. Non-object items are skipped, so indexes in the result need not match those in the
        // setting.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                list.add(toBundle(object));
            }
        }
        return list;
    }

    /**
     * A list setting as a list of its items (objects as Bundles); null when absent.
     */
    public ArrayList<Object> getList(final String key) {
        JSONArray array = settings.optJSONArray(key);
        if (array == null) {
            return null;
        }
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Non-object items are kept as org.json gives them: strings, numbers, booleans, a
            // nested JSONArray, or JSONObject.NULL for null.
            list.add(object != null ? toBundle(object) : array.opt(i));
        }
        return list;
    }

    /**
     * A region setting ({minLatitude, minLongitude, maxLatitude, maxLongitude}); null when absent.
     */
    public CoordinateRegionMinMax getRegion(final String key) {
        JSONObject region = settings.optJSONObject(key);
        // optDouble gives NaN for a missing bound, so a region with a bound left out still builds,
        // with NaN in that place.
        return region != null ? new CoordinateRegionMinMax(region.optDouble("minLatitude"), region.optDouble("minLongitude"),
                region.optDouble("maxLatitude"), region.optDouble("maxLongitude")) : null;
    }

    /**
     * An option list setting (a list of {label, value}; the label stands for a missing value);
     * null when absent.
     */
    public OptionList getOptionList(final String key) {
        JSONArray array = settings.optJSONArray(key);
        if (array == null) {
            return null;
        }
        ArrayList<OptionItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject option = array.optJSONObject(i);
            if (option != null) {
                // Non-object items are skipped. An option with no value key gets a null value, and
                // one with no label gets an empty label.
                items.add(new OptionItem(option.optString("label"), option.has("value") ? option.optString("value") : null));
            }
        }
        return new OptionList(items);
    }

    /**
     * The settings of a search field: its entry in mraSearchFieldList; null when it has none.
     */
    public Bundle searchFieldParams(final String fieldName) {
        // getBundleList rebuilds the Bundles on every call. The first entry whose fieldName
        // matches wins, and a null fieldName never matches.
        for (Bundle field : getBundleList("mraSearchFieldList")) {
            if (fieldName != null && fieldName.equals(field.getString("fieldName"))) {
                return field;
            }
        }
        return null;
    }

    /**
     * The type of a search field (its fieldType in mraSearchFieldList); null when it has none.
     */
    public SearchFieldType searchFieldType(final String fieldName) {
        Bundle field = searchFieldParams(fieldName);
        // A field without a fieldType hands null to fromString.
        return field != null ? SearchFieldType.fromString(field.getString("fieldType")) : null;
    }

    /**
     * The configured headers (mraHttpHeaders) for a request to one of the app's servers; none for
     * other addresses.
     */
    public Map<String, String> getHeaders(final String url) {
        // A new map is built on every call. It is empty when the url is null, when the address is
        // not an app server, or when mraHttpHeaders is absent. Header values are read with
        // optString, so non-string values become text.
        Map<String, String> headers = new HashMap<>();
        JSONObject configured = settings.optJSONObject("mraHttpHeaders");
        if (configured != null && url != null && isAppServerUrl(url)) {
            for (Iterator<String> keys = configured.keys(); keys.hasNext(); ) {
                String name = keys.next();
                headers.put(name, configured.optString(name));
            }
        }
        return headers;
    }

    /**
     * The address is on one of the app's own servers (mraServerRoot, mraApiBaseUrl,
     * mraSearchServiceUrl).
     */
    public boolean isAppServerUrl(final String url) {
        for (String root : new String[] {"mraServerRoot", "mraApiBaseUrl", "mraSearchServiceUrl"}) {
            String value = getString(root);
            // A plain prefix test against each root in turn. Unset roots are skipped, and url must
            // not be null.
            if (value != null && url.startsWith(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private. Converts one JSON object level by level and recurses into nested objects.
     */
    static Bundle toBundle(final JSONObject object) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String name = keys.next();
            Object value = object.opt(name);
            // The order of the tests matters. Integer is checked before the general Number, so
            // whole numbers that fit an int stay ints, while longs and decimals become doubles.
            // Lists fall through to the last branch and are stored as their JSON text, and JSON
            // null is dropped. Example: {"a":1,"b":2.5,"c":[1,2]} gives int 1, double 2.5 and the
            // string "[1,2]".
            if (value instanceof Boolean) {
                bundle.putBoolean(name, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(name, (Integer) value);
            } else if (value instanceof Number) {
                bundle.putDouble(name, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                bundle.putBundle(name, toBundle((JSONObject) value));
            } else if (value != null && value != JSONObject.NULL) {
                bundle.putString(name, value.toString());
            }
        }
        return bundle;
    }

    /**
     * Gives a connection to one of the app's servers its configured headers (mraHttpHeaders).
     */
    public void prepareConnection(final java.net.HttpURLConnection connection) {
        // The headers are chosen from the connection's own URL. setRequestProperty throws
        // IllegalStateException once the connection is open, so this must run before connecting.
        for (Map.Entry<String, String> header : getHeaders(connection.getURL().toString()).entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    /**
     * Whether users may hide homes from their searches (mraHiddenHomesEnabled).
     */
    public boolean isHiddenHomesEnabled() {
        return isEnabled("mraHiddenHomesEnabled");
    }

    /**
     * Colours a progress dialog's spinner.
     */
    public void tintProgressDialog(final android.content.res.Resources resources, final android.app.ProgressDialog dialog, final int color) {
        // findViewById returns null until the dialog's content exists, so nothing is tinted before
        // the dialog is shown.
        android.widget.ProgressBar bar = dialog.findViewById(android.R.id.progress);
        if (bar != null && bar.getIndeterminateDrawable() != null) {
            // SRC_IN paints the spinner in the colour while keeping the alpha of its shape.
            bar.getIndeterminateDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }
}
