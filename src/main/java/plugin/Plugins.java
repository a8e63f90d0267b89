package plugin;

import java.util.List;

/** The web chat's plugins, each given as its initialiser. */
public final class Plugins {
    private final List<Runnable> plugins;

    public Plugins(List<Runnable> plugins) {
        this.plugins = plugins;
    }

    /** Initialises every plugin, in order, on the calling thread. */
    public void init() {
        for (Runnable plugin : plugins) {
            plugin.run();
        }
    }
}
