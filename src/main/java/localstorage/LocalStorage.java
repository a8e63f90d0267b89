package localstorage;

import persistence.StorageBackend;

/** The web chat's stored values: writes go to the backend, which the web-chat tasks also read and write directly. */
public final class LocalStorage {
    public final StorageBackend backend;

    public LocalStorage(StorageBackend backend) {
        this.backend = backend;
    }

    public void put(String key, String value) {
        backend.put(key, value);
    }

    public void store(String key, String value) {
        put(key, value);
    }
}
