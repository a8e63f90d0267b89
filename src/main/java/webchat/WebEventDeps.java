/*
 * Holds the shared services that the web chat event tasks use when they run: preferences, local
 * storage, plugins, the bridge, asset packs and analytics. Tasks reach the controller only through
 * a weak reference, so holding these dependencies does not keep the controller alive.
 */
package webchat;

import com.google.android.play.core.assetpacks.u1_2;

import java.lang.ref.WeakReference;

import preferences.Prefs;
import plugin.Plugins;
import bridge.WebBridge;
import localstorage.LocalStorage;
import analytics.Analytics;
import webchat.WebChatController;

public final class WebEventDeps {

    public final WebBridge bridge;
    public final Prefs prefs;
    public final LocalStorage localStorage;
    public final Plugins plugins;
    public final u1_2 assetPacks;
    public final Analytics analytics;

    /**
     * The constructor leaves this null and it is assigned later; the controller tasks call get on
     * it.
     */
    public WeakReference<WebChatController> controllerRef;

    public WebEventDeps(Prefs prefs, WebBridge bridge, LocalStorage localStorage,
                        Plugins plugins, u1_2 assetPacks, Analytics analytics) {
        this.bridge       = bridge;
        this.prefs        = prefs;
        this.localStorage = localStorage;
        this.plugins      = plugins;
        this.assetPacks   = assetPacks;
        this.analytics    = analytics;
    }
}
