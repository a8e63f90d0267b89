/*
 * Merges a JSON object payload into the JSON object stored under local_storage_data in the local
 * storage backend. Payload keys overwrite stored keys of the same name, and the other stored keys
 * are kept. When nothing is stored yet, the payload is written as it is.
 */
package webchat;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import yb.WebChatLog;
import localstorage.LocalStorage;
import b0.StringHelpers;

public final class LocalStorageStoreTask implements Runnable {

    public final WebEventDeps owner;
    public final String payload;

    public LocalStorageStoreTask(WebEventDeps owner, String payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        LocalStorage storage = owner.localStorage;
        String data = payload;
        // An empty or invalid payload is ignored and storage is not touched.
        if (StringHelpers.isEmptyString(data) || !StringHelpers.isValidJson(data)) {
            return;
        }
        try {
            String stored = storage.backend.get("local_storage_data");
            if (StringHelpers.isNotEmpty(stored)) {
                JSONObject incoming = new JSONObject(data);
                JSONObject existing = new JSONObject(stored);
                Iterator<String> keys = incoming.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // For example, stored {"a":1,"b":2} merged with {"b":3,"c":4} gives
                    // {"a":1,"b":3,"c":4}.
                    existing.put(key, incoming.get(key));
                }
                storage.backend.put("local_storage_data", existing.toString());
            } else {
                // The raw payload string is saved directly, without parsing it again.
                storage.backend.put("local_storage_data", data);
            }
        } catch (JSONException e) {
            // Stored data that is not a JSON object ends up here; it is logged and storage stays
            // unchanged.
            WebChatLog.logError("ConfigMangr", "error in storing local storage data", e);
        }
    }
}
