/*
 * Runs one HTTP GET or POST as a Runnable and reports the result through an Android Handler. A
 * caller chooses the request with prepareGet or preparePost and then runs the object on a worker
 * thread. run marks it ACTIVE, performs the request, sets OK or FAILED, and sends a Message whose
 * obj is this connection. A GET either keeps the body in receivedData or, when destPath is set,
 * streams it to a cache temp file, checks its SHA-1 against expectedSha1 and moves it to destPath.
 * A POST stores the response body in receivedData.
 */
package com.sellerex.titan;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kb.FileBackedInputStream;
import kb.FileBackedOutputStream;

public class NativeHTTPConnection implements Runnable {

    public enum Method {
        GET,
        POST
    }

    /**
     * Each status carries an int code, from -1 for UNDEFINED up to 3 for FAILED, and getCode
     * returns it.
     */
    public enum Status {
        UNDEFINED(-1),
        IDLE(0),
        ACTIVE(1),
        OK(2),
        FAILED(3);

        public final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public String url;
    public Method method;
    public byte[] postBody;
    public String timestamp;

    /**
     * Empty means the download is not hash-checked; otherwise it is compared, ignoring case, with
     * the 40-character hex SHA-1 built in downloadToFile.
     */
    public final String expectedSha1;
    /**
     * Empty means a GET keeps the body in memory in receivedData instead of writing a file.
     */
    public final String destPath;

    public int requestId;

    public Status status;
    public byte[] receivedData;
    public int responseCode;

    /**
     * Receives the completion Message sent at the end of run, which carries this connection as
     * message.obj.
     */
    public final Handler handler;

    public NativeHTTPConnection() {
        // new Handler() binds to the Looper of the constructing thread, so this constructor must
        // run on a thread that has one.
        this(new Handler(), "", "");
    }

    public NativeHTTPConnection(Handler handler, String expectedSha1, String destPath) {
        this.url = "";
        this.timestamp = "";
        this.status = Status.IDLE;
        this.handler = handler;
        this.expectedSha1 = expectedSha1;
        this.destPath = destPath;
    }

    /**
     * Shared setup for both methods: 15 seconds to connect, a charset property, and Connection:
     * close so the socket is not kept for reuse.
     */
    public static HttpURLConnection openConnection(String str) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
        httpURLConnection.setConnectTimeout(15000);
        httpURLConnection.setRequestProperty("charset", "utf-8");
        httpURLConnection.setRequestProperty("Connection", "close");
        return httpURLConnection;
    }

    /**
     * Enables a request body and marks it as a form-encoded POST; the caller still writes the body
     * itself.
     */
    public static HttpURLConnection createConnectionForPost(String str) throws IOException {
        HttpURLConnection connection = openConnection(str);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return connection;
    }

    public static byte[] readStream(BufferedInputStream bufferedInputStream) throws IOException {
        if ((Object) bufferedInputStream instanceof ByteArrayInputStream) {
            int available = bufferedInputStream.available();
            byte[] data = new byte[available];
            bufferedInputStream.read(data, 0, available);
            return data;
        }
        // Reads at most 1024 bytes per call until read returns -1, so a 2500-byte body can arrive
        // as 1024, 1024 and 452 bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = bufferedInputStream.read(buffer, 0, 1024);
            if (read != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            } else {
                return byteArrayOutputStream.toByteArray();
            }
        }
    }

    public final boolean downloadToFile() throws IOException {
        HttpURLConnection connection = openConnection(url);
        boolean success = true;
        try {
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            // Called after getInputStream, which throws IOException for error statuses such as
            // 404, so responseCode only changes for a response whose body could be opened.
            responseCode = connection.getResponseCode();
            if (destPath.isEmpty()) {
                this.receivedData = readStream(bufferedInputStream);
            } else {
                // Stays null when no hash is expected or SHA-1 is unavailable; in the second case
                // hashMatches later becomes false.
                MessageDigest messageDigest = null;
                if (!this.expectedSha1.isEmpty()) {
                    try {
                        messageDigest = MessageDigest.getInstance("SHA-1");
                    } catch (NoSuchAlgorithmException e) {
                        GameApp.debuggerException(e);
                    }
                }
                // Writing to a temp file first leaves destPath untouched until the hash has been
                // checked.
                File tempFile = File.createTempFile("download", ".tmp", GameApp.getInstance().getCacheDir());
                FileBackedOutputStream output = null;
                try {
                    output = FileBackedOutputStream.a_2.a(new FileOutputStream(tempFile), tempFile);
                    byte[] buffer = new byte[1024];
                    // Each chunk goes to the file and, when hashing, into the digest, so the hash
                    // covers exactly the bytes written.
                    while (true) {
                        int read = bufferedInputStream.read(buffer, 0, 1024);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                        if (messageDigest != null) {
                            messageDigest.update(buffer, 0, read);
                        }
                    }
                } catch (Throwable e) {
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } finally {
                        tempFile.delete();
                    }
                    throw e;
                }
                output.close();

                boolean hashMatches;
                if (this.expectedSha1.isEmpty()) {
                    hashMatches = true;
                } else if (messageDigest != null) {
                    try {
                        byte[] digest = messageDigest.digest();
                        if (digest != null) {
                            // Two lowercase hex digits per byte: 20 digest bytes give 40
                            // characters, byte -1 formats as ff and 10 as 0a.
                            StringBuilder sb = new StringBuilder(40);
                            for (byte b : digest) {
                                sb.append(String.format("%02x", Byte.valueOf(b)));
                            }
                            hashMatches = sb.toString().equalsIgnoreCase(this.expectedSha1);
                        } else {
                            hashMatches = false;
                        }
                    } catch (Exception e) {
                        GameApp.debuggerException(e);
                        hashMatches = false;
                    }
                } else {
                    hashMatches = false;
                }

                // The temp file is kept only when it was moved to the destination
                boolean deleteTempFile = true;
                // From here, success is true only when the hash matched and the file reached
                // destPath.
                success = false;
                if (hashMatches) {
                    File destFile = new File(destPath);
                    // renameTo can fail, for example across file systems, so a byte copy is the
                    // fallback, and the temp file is deleted afterwards in either case.
                    if (!tempFile.renameTo(destFile)) {
                        boolean copied;
                        FileBackedInputStream input = null;
                        FileBackedOutputStream copyOutput = null;
                        try {
                            input = FileBackedInputStream.a_2.a(new FileInputStream(tempFile), tempFile);
                            copyOutput = FileBackedOutputStream.a_2.a(new FileOutputStream(destFile), destFile);
                            byte[] copyBuffer = new byte[1024];
                            while (true) {
                                int read = input.read(copyBuffer);
                                if (read <= 0) {
                                    break;
                                }
                                copyOutput.write(copyBuffer, 0, read);
                            }
                            input.close();
                            copyOutput.close();
                            copied = true;
                        } catch (Exception e) {
                            try {
                                if (input != null) {
                                    input.close();
                                }
                            } catch (Exception ignored) {
                            }
                            try {
                                if (copyOutput != null) {
                                    copyOutput.close();
                                }
                            } catch (Exception ignored) {
                            }
                            // Removes a half-written destination so that a failed copy leaves no
                            // partial file at destPath.
                            destFile.delete();
                            copied = false;
                        }
                        success = copied;
                    } else {
                        // After a successful rename the temp path no longer exists, so there is
                        // nothing to delete.
                        deleteTempFile = false;
                        success = true;
                    }
                }
                if (deleteTempFile) {
                    tempFile.delete();
                }
            }
        } finally {
            // Runs on every path, including exceptions, so the connection is released.
            connection.disconnect();
        }
        return success;
    }

    /**
     * postBody must be non-null, because the fixed length below needs its size before any byte is
     * sent.
     */
    public final void postData() throws IOException {
        HttpURLConnection createConnectionForPost = createConnectionForPost(url);
        try {
            // The constructor defaults timestamp to an empty string; prepareGet and preparePost
            // replace it.
            createConnectionForPost.setRequestProperty("X-timestamp", this.timestamp);
            createConnectionForPost.setFixedLengthStreamingMode(this.postBody.length);
            OutputStream outputStream = new BufferedOutputStream(createConnectionForPost.getOutputStream());
            outputStream.write(this.postBody);
            outputStream.close();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(createConnectionForPost.getInputStream());
            this.receivedData = readStream(bufferedInputStream);
            bufferedInputStream.close();
            // As in downloadToFile, an error status makes getInputStream throw first, which leaves
            // receivedData and responseCode unchanged.
            this.responseCode = createConnectionForPost.getResponseCode();
        } finally {
            createConnectionForPost.disconnect();
        }
    }

    public String getExpectedSha1() {
        return this.expectedSha1;
    }

    public Method getMethod() {
        return this.method;
    }

    public byte[] getReceivedData() {
        return this.receivedData;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public Status getStatus() {
        return this.status;
    }

    /**
     * Clears postBody so that a reused object does not keep the previous POST body.
     */
    public void prepareGet(String url, String timestamp) {
        this.method = Method.GET;
        this.url = url;
        this.postBody = null;
        this.timestamp = timestamp;
    }

    public void preparePost(String url, byte[] postBody, String timestamp) {
        this.method = Method.POST;
        this.url = url;
        this.postBody = postBody;
        this.timestamp = timestamp;
    }

    /**
     * Expects prepareGet or preparePost first: with no method set the request is skipped and the
     * status ends as FAILED, as it does after any IOException.
     */
    @Override // java.lang.Runnable
    public void run() {
        boolean z;
        this.status = Status.ACTIVE;
        if (this.method == Method.GET) {
            try {
                z = downloadToFile();
            } catch (IOException e) {
                z = false;
                GameApp.debuggerException(e);
            }
        } else if (this.method == Method.POST) {
            try {
                postData();
                z = true;
            } catch (IOException e) {
                z = false;
            }
        } else {
            z = false;
        }
        if (z) {
            this.status = Status.OK;
        } else {
            this.status = Status.FAILED;
        }
        // Sent only after the status is final, so the handler can read status, receivedData and
        // responseCode from message.obj.
        Message message = new Message();
        message.obj = this;
        this.handler.sendMessage(message);
    }
}
