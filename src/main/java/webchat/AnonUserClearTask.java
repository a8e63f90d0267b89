package webchat;

import preferences.Prefs;

public final class AnonUserClearTask implements Runnable {

    public final WebEventDeps owner;

    public AnonUserClearTask(WebEventDeps owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Prefs prefs = owner.prefs;
        // removes "anon_user_id_map" and resets "anon_user_data" to an empty JSON object
        prefs.storage.backend.remove("anon_user_id_map");
        // Goes through prefs.storage rather than its backend, unlike the removal above.
        prefs.storage.put("anon_user_data", "{}");
    }
}
