package persistence;

import android.content.SharedPreferences;

/** The web chat's key/value store, kept in SharedPreferences. */
public final class StorageBackend {
    private final SharedPreferences preferences;

    public StorageBackend(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The value stored under the key, or null. */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
