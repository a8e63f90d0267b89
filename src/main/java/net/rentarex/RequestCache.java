package net.rentarex;

import ic.g0_2;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RequestCache {

    // Cached entries, or the headers of a request.
    public final Map cache;

    // The fetch function, or the parameters of a request.
    public final Object fetch;

    public RequestCache(ac.l_2 fetch) {
        this.fetch = fetch;
        this.cache = new ConcurrentHashMap<>();
    }

    /**
     * Works only for instances built with the fetch function. With the two-map constructor the
     * cast throws ClassCastException.
     */
    public final void clear() {
        ((ConcurrentHashMap) cache).clear();
    }

    /**
     * Return the cached value or fetch it if not cached.
     *
     * @param key Key to query current mapping.
     * @return The cached or fetched value.
     */
    public final g0_2 getOrFetch(String key) {
        SoftReference<g0_2> reference;
        g0_2 value = null;
        // A missing entry, or one whose value was garbage-collected, is fetched again and stored
        // under a new soft reference.
        if (((reference = (SoftReference) ((ConcurrentHashMap) cache).get(key)) == null) || (value = reference.get()) == null) {
            value = (g0_2) ((ac.l_2) fetch).invoke(key);
            cache.put(key, new SoftReference<>(value));
        }
        return value;
    }

    /**
     * Request form: cache holds headers, fetch holds the parameter map.
     */
    public RequestCache(HashMap headers, HashMap params) {
        this.cache = headers;
        this.fetch = params;
    }
}
