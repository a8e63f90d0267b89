/*
 * Runnable that initializes the plugins held by the shared web event dependencies.
 */
package webchat;

public final class PluginInitTask implements Runnable {

    public final WebEventDeps owner;

    public PluginInitTask(WebEventDeps owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.plugins.init();
    }
}
