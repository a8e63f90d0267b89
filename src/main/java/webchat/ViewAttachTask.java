/*
 * Runnable that attaches a given WebView to the weakly held chat controller when it runs.
 */
package webchat;

import android.webkit.WebView;

import webchat.WebChatController;

public final class ViewAttachTask implements Runnable {

    public final WebEventDeps owner;
    public final WebView view;

    public ViewAttachTask(WebEventDeps owner, WebView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        WebChatController controller = owner.controllerRef.get();
        // If the controller has been collected, the view is not attached anywhere.
        if (controller != null) {
            controller.attachView(view);
        }
    }
}
