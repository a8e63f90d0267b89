package bridge;

/** The bridge between the web chat's page and the app; the web-chat code only holds it (WebEventDeps.bridge). */
public final class WebBridge {
}
