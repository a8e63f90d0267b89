/*
 * Runnable that asks the weakly held chat controller to pause, if one is still there.
 */
package webchat;

import webchat.WebChatController;

public final class ControllerPauseTask implements Runnable {

    public final WebEventDeps owner;

    public ControllerPauseTask(WebEventDeps owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        WebChatController controller = owner.controllerRef.get();
        // If the controller has been collected, nothing happens.
        if (controller != null) {
            controller.pause();
        }
    }
}
