package com.teltarix.server;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** TLS settings of the game SDK's HTTPS connections: the platform's checks, for every host. */
public final class ServerSecurityManager {
    private ServerSecurityManager() {
    }

    public static HostnameVerifier getHostnameVerifier(URL url) {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
