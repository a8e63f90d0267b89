package webchat;

import android.webkit.WebView;

/** The web-chat controller that the web-chat tasks reach through WebEventDeps.controllerRef. */
public interface WebChatController {
    void performAction();

    void close();

    void pause();

    void reset();

    void handlePayload(String payload);

    void attachView(WebView view);
}
