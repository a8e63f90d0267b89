/*
 * Removes keys from the JSON object stored under local_storage_data in the local storage backend.
 * The payload is a JSON object whose data array lists the key names. Each listed key found in the
 * stored object is dropped, and the result is written back.
 */
package webchat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yb.WebChatLog;
import localstorage.LocalStorage;
import b0.StringHelpers;

public final class LocalStorageDeleteTask implements Runnable {

    public final WebEventDeps owner;
    public final String payload;

    public LocalStorageDeleteTask(WebEventDeps owner, String payload) {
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
        String stored = storage.backend.get("local_storage_data");
        // With nothing stored there is nothing to delete, so no write happens.
        if (StringHelpers.isEmptyString(stored)) {
            return;
        }
        try {
            // A payload with no data array throws here and is logged below, and storage stays
            // unchanged.
            JSONArray keysToDelete = new JSONObject(data).getJSONArray("data");
            JSONObject existing = new JSONObject(stored);
            for (int i = 0; i < keysToDelete.length(); i++) {
                String key = keysToDelete.getString(i);
                // Names that are not stored are skipped. For example, {"a":1,"b":2} with data
                // ["a","c"] becomes {"b":2}.
                if (existing.has(key)) {
                    existing.remove(key);
                }
            }
            storage.backend.put("local_storage_data", existing.toString());
        } catch (JSONException e) {
            WebChatLog.logError("ConfigMangr", "error in deleting local storage data", e);
        }
    }
}
