/*
 * Runnable that forwards an action request to the weakly held chat controller, if one is still
 * there.
 */
package webchat;

import webchat.WebChatController;

public final class ControllerActionTask implements Runnable {

    public final WebEventDeps owner;

    public ControllerActionTask(WebEventDeps owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        WebChatController controller = owner.controllerRef.get();
        // If the controller has been collected, nothing happens.
        if (controller != null) {
            controller.performAction();
        }
    }
}
