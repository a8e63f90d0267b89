/*
 * Runnable that hands its stored string payload to the weakly held chat controller's payload
 * handler.
 */
package webchat;

import webchat.WebChatController;

public final class ControllerStringTask implements Runnable {
    public final WebEventDeps owner;
    public final String payload;

    public ControllerStringTask(WebEventDeps owner, String payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        WebChatController controller = owner.controllerRef.get();
        // If the controller has been collected, nothing happens and the payload is dropped.
        if (controller != null) {
            controller.handlePayload(payload);
        }
    }
}
