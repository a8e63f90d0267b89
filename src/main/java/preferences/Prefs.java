package preferences;

import localstorage.LocalStorage;

/** The web chat's settings (user data, push-token and chat-icon flags), kept in its storage. */
public final class Prefs {
    public final LocalStorage storage;

    public Prefs(LocalStorage storage) {
        this.storage = storage;
    }

    /** The value comes first and the key second. */
    public void setBoolean(Boolean value, String key) {
        storage.backend.putBoolean(key, value);
    }
}
