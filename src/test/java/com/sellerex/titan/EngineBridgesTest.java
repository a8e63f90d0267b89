/*
 * Drives each engine-facing bridge the way the engine would call it (location, native dialogs and
 * info boxes, the virtual keyboard, the web view, HTTP get and post, the update check and the
 * advertising ID) and checks what comes back. Each test starts from GameAppTest's set-up GameApp
 * in game. GameAppTest also copies System.out into printed, so the calls the engine receives can
 * be read back. idle() only runs work already posted to the main looper. awaitEngine also sleeps
 * between runs, about five seconds at most, so that it can wait for work done on other threads.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 36-42: GameApp under Robolectric with the native engine stand-in (stubs/engine), each bridge
 * driven as the engine drives it. The stand-in prints every call it receives on System.out; the
 * tests read those lines.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgesTest extends GameAppTest {
    /**
     * Runs everything already posted to the main looper and returns at once; it suits steps whose
     * effect is posted to the UI thread, not ones that finish on a worker thread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job36_locationFixReachesEngine() throws Exception {
        LocationService location = new LocationService();
        // The 42 given to init comes back as the first argument of the engine's locationChanged
        // call, which ties the awaited line to this service.
        location.init(42);
        location.startUpdatingLocation();
        idle();
        // Starting updates asks for location permission; the answer below reuses the request code
        // read here, with grant result 0 (PackageManager.PERMISSION_GRANTED), after the shadow has
        // granted the permission so that later checks agree.
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        idle();
        // The location uses the provider the service chose, so the shadow LocationManager hands it
        // to the service; the engine line prints each coordinate with six decimals, 48.137 as
        // 48.137000.
        Location fix = new Location(location.provider);
        fix.setLatitude(48.137);
        fix.setLongitude(11.575);
        fix.setTime(System.currentTimeMillis());
        shadowOf(location.locationManager).simulateLocation(fix);
        awaitEngine("LocationService.locationChanged(42, 48.137000, 11.575000)");
    }

    @Test
    public void job37_dialogResultReachesEngine() throws Exception {
        // The returned id is echoed in dialogDismissed, so the awaited line ties the click to this
        // dialog.
        int id = NativeDialogManager.ShowDialog("Title", "Later", "OK", "", "Message");
        idle();
        assertTrue(NativeDialogManager.isDialogVisible());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitEngine("GameApp.dialogDismissed(" + id + ", 1)");
        assertFalse(NativeDialogManager.isDialogVisible());

        // The info box is a view added to the activity under ScInfoBox.viewId rather than a
        // dialog, so its presence and removal are checked with findViewById once each posted step
        // has run.
        ScInfoBox box = ScInfoBox.make("Info", 0, "Text", null);
        box.show();
        idle();
        assertNotNull(game.findViewById(ScInfoBox.viewId));
        box.dismiss();
        idle();
        assertEquals(null, game.findViewById(ScInfoBox.viewId));

        new ReinstallPromptRunnable(game).run();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains(game.gameName));
    }

    @Test
    public void job38_keyboardInputReachesEngine() throws Exception {
        // Typing replaces the initial "hi", and the engine gets the whole field, "hello"; the Done
        // action below is reported apart from text changes, as inputOkPressed.
        VirtualKeyboardHandler.showKeyboard(true, "hi");
        idle();
        KeyboardDialog dialog = VirtualKeyboardHandler.keyboardDialog;
        assertTrue(dialog.isShowing());
        dialog.inputView.setText("hello");
        awaitEngine("VirtualKeyboardHandler.inputTextChanged(\"hello\")");
        dialog.inputView.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitEngine("VirtualKeyboardHandler.inputOkPressed()");
        VirtualKeyboardHandler.hideKeyboard();
        idle();
        assertFalse(dialog.isShowing());

        // Back, as the window hands it on: before the input method, which would take it to close the keyboard.
        VirtualKeyboardHandler.showKeyboard(true, "");
        idle();
        // A DOWN and an UP make one press of Back; the keyboard reports its dismissal to the
        // engine and clears keyboardShown.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            VirtualKeyboardHandler.keyboardDialog.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        awaitEngine("VirtualKeyboardHandler.inputKeyboardDismissed()");
        assertFalse(VirtualKeyboardHandler.keyboardShown);
    }

    @Test
    public void job39_webViewEventsReachEngine() throws Exception {
        // init and loadURL each take effect only once the main looper runs, hence an idle() after
        // each before the shadow is read.
        TitanWebView web = new TitanWebView();
        web.init(false, false);
        idle();
        web.loadURL("http://localhost/page");
        idle();
        assertEquals("http://localhost/page", shadowOf(web.webView).getLastLoadedUrl());
        // The client's callbacks are called by hand because Robolectric's WebView loads no page;
        // each one is echoed to the engine with its URL.
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, web.url, null);
        awaitEngine("TitanWebView.onPageStarted(\"http://localhost/page\")");
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, web.url);
        awaitEngine("TitanWebView.onPageFinished(\"http://localhost/page\")");
        // Returning false leaves the WebView to load the link itself, while the engine is still
        // told of it.
        assertFalse(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://localhost/next"));
        awaitEngine("TitanWebView.shouldOverrideUrlLoading(\"http://localhost/next\")");
        // The fling goes from x 10 to x 300 at the same y of 100 over 100 ms, with x velocity 1000
        // and y velocity 0: a 290 pixel move to the right, reported as onSwipeRight.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0);
        MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 100, 0);
        web.new SwipeRightListener().onFling(down, up, 1000f, 0f);
        awaitEngine("TitanWebView.onSwipeRight()");
    }

    @Test
    public void job40_httpGetWithSha1AndPost() throws Exception {
        byte[] file = "engine data".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port, read back into base; each handler
        // sends the body length before writing the body and closes the exchange to end the reply.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
        });
        server.createContext("/post", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The post body is read a byte at a time to end of stream and echoed with " at " and
            // the X-timestamp header, so the reply shows that both arrived.
            for (int b; (b = exchange.getRequestBody().read()) != -1; ) {
                body.write(b);
            }
            byte[] reply = (new String(body.toByteArray(), StandardCharsets.UTF_8) + " at "
                    + exchange.getRequestHeaders().getFirst("X-timestamp")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<Object> results = new ArrayList<>();
            // All three connections report to this handler, whose callback runs on the main
            // looper; results fills only when idle() runs after the threads end.
            Handler handler = new Handler(Looper.getMainLooper(), (Message m) -> results.add(m.obj));
            StringBuilder sha1 = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits (10 gives 0a), so the 20-byte
            // SHA-1 turns into the 40-character string the download is checked against.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) {
                sha1.append(String.format("%02x", b));
            }
            File good = new File(game.getFilesDir(), "good.bin");
            File bad = new File(game.getFilesDir(), "bad.bin");
            NativeHTTPConnection get = new NativeHTTPConnection(handler, sha1.toString(), good.getPath());
            get.prepareGet(base + "/file", "1");
            NativeHTTPConnection wrongHash = new NativeHTTPConnection(handler, "0000000000000000000000000000000000000000", bad.getPath());
            wrongHash.prepareGet(base + "/file", "1");
            NativeHTTPConnection post = new NativeHTTPConnection(handler, "", "");
            post.preparePost(base + "/post", "a=1".getBytes(StandardCharsets.UTF_8), "1234");
            // Each connection runs on its own thread and is joined before the next starts, so the
            // requests never overlap and all three messages are queued before idle().
            for (NativeHTTPConnection c : new NativeHTTPConnection[]{get, wrongHash, post}) {
                Thread t = new Thread(c);
                t.start();
                t.join();
            }
            idle();
            assertEquals(3, results.size());
            assertEquals(NativeHTTPConnection.Status.OK, get.getStatus());
            assertEquals("engine data", new String(Files.readAllBytes(good.toPath()), StandardCharsets.UTF_8));
            assertEquals(NativeHTTPConnection.Status.FAILED, wrongHash.getStatus());
            assertFalse(bad.exists());
            assertEquals(NativeHTTPConnection.Status.OK, post.getStatus());
            assertEquals("a=1 at 1234", new String(post.getReceivedData(), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void job41_updateCheckWithoutPlayStoreFails() throws Exception {
        // With no Play Store the check logs an exception whose class name contains
        // InstallException under GameApp, and LAST_APPUPDATE_REQUESTED stays empty.
        AppUpdater.checkUpdate(game);
        idle();
        assertTrue(ShadowLog.getLogsForTag("GameApp").stream().anyMatch(l -> l.throwable != null && l.throwable.getClass().getName().contains("InstallException")));
        assertEquals("", game.getKeyValue("LAST_APPUPDATE_REQUESTED"));
    }

    @Test
    public void job42_advertisingIdWithoutPlayServices() throws Exception {
        // The lookup runs on a thread of its own; the loop waits up to about five seconds (500 ×
        // 10 ms) for its flag before reading the empty ID and disabled tracking.
        ApplicationUtil.requestAdvertiserInfoOnNewThread();
        for (int i = 0; i < 500 && !ApplicationUtil.advertiserInfoRequested.get(); i++) {
            Thread.sleep(10);
        }
        assertTrue(ApplicationUtil.advertiserInfoRequested.get());
        assertEquals("", ApplicationUtil.getAdvertiserID());
        assertFalse(ApplicationUtil.getAdvertiserTrackingEnabled());
    }
}
