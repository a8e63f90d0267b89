/*
 * Runnable that passes its payload to local storage under the name webchat.
 */
package webchat;

public final class WebchatEventTask implements Runnable {

    public final WebEventDeps owner;
    public final String payload;

    public WebchatEventTask(WebEventDeps owner, String payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        owner.localStorage.store("webchat", payload);
    }
}
