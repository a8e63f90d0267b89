/*
 * execute opens a connection to the request's URL and sets the timeouts, method and headers. For
 * POST it then writes a form-encoded body, reads the status and picks the stream that holds the
 * body. readText drains that stream into a String. The connection is closed in finally on every
 * path, and only status and text leave the method.
 */
package net.rentarex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import app.network.NetworkErrorKind;
import app.network.NetworkException;

/**
 * Sends an HttpRequest with HttpURLConnection and returns the status code with the body as text,
 * for error statuses too. Failures to connect become a NetworkException of the matching kind.
 */
public final class HttpClient implements ClientProvider {
    /**
     * Used both for connecting and for each read, so a stalled server fails after 15000 ms; the
     * IOException branch then turns this into NO_CONNECTION.
     */
    public static final int TIMEOUT_MILLIS = 15000;

    public HttpResponse execute(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Method 1 is POST and 2 is GET, as in HttpRequest.
            connection.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only method 1 sends a body, and getBody is called on it directly, so a POST request
            // needs a non-null body.
            if (request.getMethod() == 1) {
                byte[] body = request.getBody().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is the UTF-8 byte count, not the character count: a body of "é" is
                // one character but 2 bytes.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // From status 400 up the body is on the error stream, and getInputStream would throw
            // there; getErrorStream can give null when there is no body, which becomes the empty
            // string.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, in == null ? "" : readText(in));
        } catch (UnknownHostException e) {
            throw NetworkException.wrap(e, NetworkErrorKind.UNKNOWN_HOST, null);
        } catch (SSLPeerUnverifiedException e) {
            throw NetworkException.wrap(e, NetworkErrorKind.SSL_PEER_UNVERIFIED, null);
        } catch (SSLHandshakeException e) {
            throw NetworkException.wrap(e, NetworkErrorKind.SSL_HANDSHAKE, null);
        } catch (IOException e) {
            // Any other IOException, such as a read timeout or a malformed URL, is reported as no
            // connection.
            throw NetworkException.wrap(e, NetworkErrorKind.NO_CONNECTION, null);
        } finally {
            // Also runs after the return, but by then the body has already been read into a
            // String.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Closes the stream it is given. It reads 4096-byte chunks until read returns -1, then decodes
     * all bytes at once, so a UTF-8 character split across two chunks still decodes whole.
     */
    public static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
