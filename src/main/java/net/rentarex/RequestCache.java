package net.rentarex;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Deferred;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RequestCache {

    // Cached entries, or the headers of a request.
    public final Map cache;

    // The fetch function, or the parameters of a request.
    public final Object fetch;

    public RequestCache(Function1 fetch) {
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
    public final Deferred getOrFetch(String key) {
        SoftReference<Deferred> reference;
        Deferred value = null;
        // A missing entry, or one whose value was garbage-collected, is fetched again and stored
        // under a new soft reference.
        if (((reference = (SoftReference) ((ConcurrentHashMap) cache).get(key)) == null) || (value = reference.get()) == null) {
            value = (Deferred) ((Function1) fetch).invoke(key);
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
