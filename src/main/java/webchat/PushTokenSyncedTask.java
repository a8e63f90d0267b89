/*
 * Runnable that records in preferences that the push token has been synced, by setting
 * push_token_synced to true.
 */
package webchat;

public final class PushTokenSyncedTask implements Runnable {

    public final WebEventDeps owner;

    public PushTokenSyncedTask(WebEventDeps owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.prefs.setBoolean(Boolean.TRUE, "push_token_synced");
    }
}
