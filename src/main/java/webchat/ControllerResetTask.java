/*
 * Runnable that asks the weakly held chat controller to reset, if one is still there.
 */
package webchat;

import webchat.WebChatController;

public final class ControllerResetTask implements Runnable {

    public final WebEventDeps owner;

    public ControllerResetTask(WebEventDeps owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        WebChatController controller = owner.controllerRef.get();
        // If the controller has been collected, nothing happens.
        if (controller != null) {
            controller.reset();
        }
    }
}
