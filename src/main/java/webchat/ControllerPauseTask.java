package webchat;

import webchat.x_2;

public final class ControllerPauseTask implements Runnable {

    public final WebEventDeps owner;

    public ControllerPauseTask(WebEventDeps owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The weakly held controller may be collected; the pause is then silently skipped.
        x_2 controller = owner.controllerRef.get();
        if (controller != null) {
            controller.pause();
        }
    }
}
