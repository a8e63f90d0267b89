/*
 * Sends multipart POST requests and wraps each outcome, success or failure, in a KeyBaseResult.
 * The public requestPOST checks connectivity and the URL, then hands the real work to the private
 * overload on a ThreadPoolManager thread. The caller waits on a MutexLock for at most
 * timeoutMillis while the worker stores its result in the lock. The private overload opens the
 * connection (HTTPS connections get ServerSecurityManager's verifier and socket factory), sets the
 * headers, streams the body through MultipartRequestEntity and turns the response code, headers
 * and body text into the result.
 */
package com.teltarix;

import android.content.Context;
import android.text.TextUtils;

import com.teltarix.kakao.model.MultipartRequestEntity;
import com.teltarix.kakao.model.Part;
import com.teltarix.manager.ThreadPoolManager;
import com.teltarix.server.KeyBaseResult;
import com.teltarix.server.ServerSecurityManager;
import com.teltarix.server.http.HttpService;
import com.teltarix.util.MutexLock;
import com.teltarix.util.NetworkUtil;
import com.teltarix.util.StringUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class KGKakaoHttpService extends HttpService{

    private static final String TAG = "HttpService";

    private static final String SCHEME_HTTPS = "https";

    /**
     * The private constructor keeps the class to static use only.
     */
    private KGKakaoHttpService() {
    }

    /**
     * Both the host-name verifier, chosen for this URL, and the socket factory must be set before
     * the connection is used, so this runs right after openConnection.
     */
    private static HttpURLConnection getHttpsUrlConnection(URL url) throws Exception {
        HttpsURLConnection httpsUrlConnection = (HttpsURLConnection)url.openConnection();
        httpsUrlConnection.setHostnameVerifier(ServerSecurityManager.getHostnameVerifier(url));
        httpsUrlConnection.setSSLSocketFactory(ServerSecurityManager.getSSLSocketFactory());
        return httpsUrlConnection;
    }

    public static KeyBaseResult<String> requestPOST(Context context, String url, Map<String, String> header, List<Part> body) {
        try {
            // A null context skips the connectivity check, and the request goes ahead.
            if(context != null && NetworkUtil.isNetworkConnected(context) == false) {
                Logger.e(TAG, "Network is not connected in HttpService.requestPOST");
                return KeyBaseResult.getResult(1001);
            }

            if(TextUtils.isEmpty(url)) {
                return KeyBaseResult.getResult(4000, "url is null");
            }

            final MutexLock lock = MutexLock.createLock();
            ThreadPoolManager.run(new Runnable() {
                @Override
                public void run() {
                    // The four-argument call resolves to the private overload, which does the
                    // blocking network I/O on the pool thread.
                    KeyBaseResult httpResult = requestPOST(url, header, body, timeoutMillis);
                    lock.setContent(httpResult);
                    lock.unlock();
                }
            });

            // Connect and read each get timeoutMillis, so the worker can run longer than this
            // wait; the caller then falls through to 2001 while the worker may still be running.
            lock.lock(timeoutMillis);

            KeyBaseResult httpResult = (KeyBaseResult)lock.getContent();
            if(httpResult != null) {
                return httpResult;
            }
            // 2001 is returned when no result was stored in the lock by the time the wait ended.
            return KeyBaseResult.getResult(2001);
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            // Failures on the calling thread use the same 2002 code and exception text as failures
            // inside the worker.
            return KeyBaseResult.getResult(2002, e.toString());
        }
    }

    private static KeyBaseResult<String> requestPOST(String url, Map<String, String> header, List<Part> body, int timeout) {
        Logger.v(TAG, "[requestPOST]: " + url + " : " + header + " : " + body);

        HttpURLConnection urlConn = null;
        try {
            URL theURL = new URL(url);
            // The scheme compare ignores case, so "HTTPS" also takes the secured path.
            if(SCHEME_HTTPS.equalsIgnoreCase(theURL.getProtocol()) == true) {
                urlConn = getHttpsUrlConnection(theURL);
            }
            else {
                urlConn = (HttpURLConnection)theURL.openConnection();
            }
            urlConn.setConnectTimeout(timeout);
            urlConn.setReadTimeout(timeout);

            urlConn.setRequestMethod("POST");

            //----------------------------------------
            // Set HEADER
            //----------------------------------------
            if (header != null)
            {
                for (Map.Entry<String, String> item : header.entrySet()) {
                    urlConn.setRequestProperty(item.getKey(), item.getValue());
                }
            }

            urlConn.setRequestProperty("Content-Length", "0");
            urlConn.setRequestProperty("Connection", "keep-alive");
            // Redirects are not followed, so a 3xx reply lands in the non-200 branch and its body
            // is read from the input stream.
            urlConn.setInstanceFollowRedirects(false);

            //----------------------------------------
            // Set Content type
            //----------------------------------------

            urlConn.setDoInput(true);
            int contentLength = 0;

            MultipartRequestEntity requestEntity = new MultipartRequestEntity(body);
            // The entity length, a long, is cast to int; for example, a length of 512 sets
            // fixed-length streaming of 512 bytes and a Content-Length header of "512".
            contentLength = (int) (contentLength + requestEntity.getContentLength());
            urlConn.setRequestProperty("Content-Type", requestEntity.getContentType());

            if (contentLength > 0) {
                urlConn.setFixedLengthStreamingMode(contentLength);
                urlConn.setRequestProperty("Content-Length", String.valueOf(contentLength));
            }

            // With a null body no output stream is opened, although the entity was still built and
            // its content type set.
            if(body == null) {
                urlConn.setDoOutput(false);
            }
            else {
                urlConn.setDoOutput(true);
                requestEntity.writeRequest(urlConn.getOutputStream());
            }

            int responseCode = urlConn.getResponseCode();
            Logger.v(TAG, "[requestPOST] responseCode = " + responseCode);
            Map<String, List<String>> headerFields = urlConn.getHeaderFields();
            // Any code other than 200 takes this branch; only 4xx and 5xx bodies are read from the error stream.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String responseMessage = urlConn.getResponseMessage();
                Logger.v(TAG, "[requestPOST] responseMessage = " + responseMessage);
                String content = StringUtil.convertStreamToString(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                        ? urlConn.getErrorStream() : urlConn.getInputStream());
                Logger.v(TAG, "[requestPOST] content = " + content);

                return KeyBaseResult.getResult(responseCode, responseMessage, headerFields, content);
            }

            String content = StringUtil.convertStreamToString(urlConn.getInputStream());
            Logger.v(TAG, "[requestPOST]" + url + ": content = " + content);

            return KeyBaseResult.getSuccessResult(headerFields, content);
        }
        catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            return KeyBaseResult.getResult(2002, e.toString());
        }
        finally {
            // Runs on every path, including exceptions, so each connection opened here is
            // released.
            if (urlConn != null) urlConn.disconnect();
        }
    }
}
