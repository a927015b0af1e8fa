// Stand-in for an unidentified library's SharedPreferences-to-LiveData helper, under the names the
// app's code uses: a LiveData holding one preference, kept current while it is observed; setting
// its value stores the preference (null removes it).
package g.h.a.a;

import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

public class c<T> extends MutableLiveData<T> {

    /**
     * How the preference is read.
     */
    public interface Reader<T> {
        T read(SharedPreferences prefs, String key, T defaultValue);
    }

    private final SharedPreferences prefs;
    private final String key;
    private final T defaultValue;
    private final Reader<T> reader;

    private final SharedPreferences.OnSharedPreferenceChangeListener listener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changed) {
                    if (key.equals(changed)) {
                        load();
                    }
                }
            };

    public c(SharedPreferences prefs, String key, T defaultValue, Reader<T> reader) {
        super(reader.read(prefs, key, defaultValue));
        this.prefs = prefs;
        this.key = key;
        this.defaultValue = defaultValue;
        this.reader = reader;
    }

    private void load() {
        super.setValue(t());
    }

    @Override
    protected void onActive() {
        load();
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void setValue(T value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
        super.setValue(value);
    }

    /**
     * The value stored now, read from the preferences whether or not this is observed.
     */
    public T t() {
        return reader.read(prefs, key, defaultValue);
    }
}
