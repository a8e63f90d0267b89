/*
 * Runs the Kakao, purchase and push bridges inside GameAppTest's set-up GameApp and checks the
 * calls they make to the engine, read back with awaitEngine and printed(). Kakao login, friends
 * and invites go through SignInService, whose accounts, friendships and inboxes the test creates
 * and inspects. The support pieces are checked against a local HttpServer, a WebView, the
 * clipboard and broadcasts. Purchases run with no store, so each step ends in a failure that the
 * engine hears. Push messages are handed straight to the messaging service, and the notifications
 * it shows are read from the shadow NotificationManager.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.kakao.sdk.SignInService;
import com.sun.net.httpserver.HttpServer;
import com.teltarix.KGKakaoHttpService;
import com.teltarix.KGSession;
import com.teltarix.kakao.model.Part;
import com.teltarix.push.AppBadgeManager;
import com.teltarix.server.KeyBaseResult;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResponse;
import com.teltarix.server.ServerResult;
import com.teltarix.web.protocol.CopyToClipboardHandler;
import com.teltarix.web.protocol.ShareLinkHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Jobs 32-35: GameApp under Robolectric with the native engine stand-in (stubs/engine); Kakao
 * against the Kakao SDK stand-in (stubs/kakao), purchases on the real billing library with no
 * store, push messages handed to the Firebase messaging service. The tests read the calls the
 * engine stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePushKakaoTest extends GameAppTest {
    @Test
    public void job32_33_kakaoLoginFriendsAndInviteReachEngine() throws Exception {
        // signUp returns each account's id, which comes back as the first argument of loggedIn and
        // receivedFriend; Joon has no image, printed as an empty string.
        long me = SignInService.signUp("Mina", "http://localhost/mina.png");
        long friend = SignInService.signUp("Joon", null);
        SignInService.befriend(me, friend);
        Kakao.setActivityAndRunner(game, game);

        // With no account set the login fails; only the start of loginFailed is matched, so its
        // further arguments are not checked.
        SignInService.setTalkAccount(null);
        Kakao.login();
        awaitEngine("Kakao.loginFailed(");

        SignInService.setTalkAccount(me);
        Kakao.start();
        // start alone logs nobody in: isLoggedIn turns true only after login with an account set.
        assertFalse(Kakao.isLoggedIn());
        Kakao.login();
        // The awaited prefix ends after the id, and printed() then covers the name and image URL
        // at the end of the same call.
        awaitEngine("Kakao.loggedIn(\"" + me + "\", \"");
        assertTrue(printed().contains("\"Mina\", \"http://localhost/mina.png\")"));
        assertTrue(Kakao.isLoggedIn());

        Kakao.getFriends();
        awaitEngine("Kakao.receivedFriend(\"" + friend + "\", \"Joon\", \"\")");
        // The invite lands as one message in Joon's inbox, and the engine hears success, 200 and
        // his id.
        Kakao.inviteFriend(String.valueOf(friend), "Mina", "game://invite", "Play with me");
        awaitEngine("Kakao.inviteResult(true, 200, \"" + friend + "\")");
        assertEquals(1, SignInService.INSTANCE.getAccounts().get(friend).getInbox().size());

        Kakao.logout();
        awaitEngine("Kakao.logoutResult(true)");
        assertFalse(Kakao.isLoggedIn());
    }

    @Test
    public void job33_kakaoSupportPieces() throws Exception {
        KGSession.start(game, result -> assertTrue(result.isSuccess()));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/log", exchange -> {
            String body = com.teltarix.util.StringUtil.convertStreamToString(exchange.getRequestBody());
            // The endpoint answers {"logged":true} only for a multipart/form-data request with a
            // part named event whose value is start, framed by CRLFs as multipart parts are;
            // anything else gets "bad".
            byte[] reply = (exchange.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data")
                    && body.contains("name=\"event\"\r\n\r\nstart\r\n") ? "{\"logged\":true}" : "bad").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // The request carries one header and one form part; toString of the result is the
            // failure message when it is not a success.
            KeyBaseResult<String> result = KGKakaoHttpService.requestPOST(game, "http://localhost:" + server.getAddress().getPort() + "/log",
                    Collections.singletonMap("X-App", "titan"), Collections.singletonList(new Part("event", "start")));
            assertTrue(result.toString(), result.isSuccess());
            // ServerResult parses the reply into content, where logged comes back as Boolean.TRUE.
            ServerResult served = ServerResult.getServerResult(new ServerRequest("/log", null), new ServerResponse(result));
            assertTrue(served.toString(), served.isSuccess());
            assertEquals(Boolean.TRUE, served.getContent().get("logged"));
        } finally {
            server.stop(0);
        }

        WebView page = new WebView(game);
        // The handler puts the URI's text parameter on the clipboard as the primary clip; the
        // looper is run before the clip is read.
        new CopyToClipboardHandler().handleInternal(page, Uri.parse("kakaogame://copyToClipboard?text=CODE42"));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Sharing a link starts a chooser, read from the shadow as the next started activity.
        new ShareLinkHandler().handleInternal(page, Uri.parse("kakaogame://shareLink?link=http://localhost/invite"));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The badge count goes out as a broadcast; only the latest broadcast is read, since
        // earlier ones may come from elsewhere.
        AppBadgeManager.setAppBadge(game, 3);
        List<Intent> broadcasts = shadowOf(game.getApplication()).getBroadcastIntents();
        assertEquals(3, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void job34_purchaseWithoutStoreStaysUnpaid() throws Exception {
        // With no store, billing is not ready after init; the product request and the purchase
        // both reach the engine as failures with code -100.
        PurchaseManager.init("licence-key");
        assertFalse(PurchaseManager.billingReady());
        PurchaseManager.addProduct("gems_100", false);
        PurchaseManager.requestProducts();
        awaitEngine("PurchaseManager.productRequestFailed(-100, \"No Billing service available\")");
        PurchaseManager.buy("gems_100");
        awaitEngine("PurchaseManager.purchaseFailed(\"gems_100\", -100,");
        // update is run to show that the failed buy yields no purchaseCompleted call.
        PurchaseManager.update();
        assertFalse(printed().contains("purchaseCompleted"));
    }

    @Test
    public void job35_pushMessageIsShownAndTokenReachesEngine() throws Exception {
        // The engine's token request runs to Firebase's answer: here, with no Play services, its failure, which the game logs.
        // Firebase starts from the manifest's provider, which the system starts with the app (Robolectric does not).
        Robolectric.setupContentProvider(FirebaseInitProvider.class, game.getPackageName() + ".firebaseinitprovider");
        // register asks for a token; the loop polls up to 300 times with 100 ms sleeps, about
        // thirty seconds, for a GameApp log, and the first one must hold the IOException naming
        // MISSING_INSTANCEID_SERVICE.
        PushMessageService.register();
        for (int i = 0; i < 300 && ShadowLog.getLogsForTag("GameApp").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Throwable answer = ShadowLog.getLogsForTag("GameApp").get(0).throwable;
        assertTrue(String.valueOf(answer), answer instanceof IOException && answer.getMessage().contains("MISSING_INSTANCEID_SERVICE"));

        // Made through Robolectric so its lifecycle runs; a new token reaches the engine with 0
        // first and an empty last argument.
        PushMessageService service = Robolectric.setupService(PushMessageService.class);
        service.onNewToken("token-1");
        awaitEngine("GameApp.queuePushNotificationValueUpdate(0, \"token-1\", \"\")");

        // The gcm.n. keys give this message its notification part; color -65536 is -0x10000, which
        // as a two's complement int is 0xFFFF0000, the value checked below.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Raid")
                .addData("gcm.n.body", "Your village was attacked")
                .addData("gcm.n.tag", "raid")
                .addData("userId", "42")
                .addData("channelId", "news")
                .addData("channelName", "News")
                .addData("color", "-65536")
                .build());
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Raid", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your village was attacked", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("news", shown.get(0).getChannelId());
        assertEquals(0xFFFF0000, shown.get(0).color);
        // A second push: each notification's tap keeps its own extras.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.body", "A trade offer")
                .addData("gcm.n.tag", "trade")
                .addData("userId", "43")
                .build());
        // userIds is a set, so the check needs one notification per userId whatever their order.
        Set<String> userIds = new HashSet<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            userIds.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("userId"));
        }
        assertEquals(new HashSet<>(Arrays.asList("42", "43")), userIds);
        // A data-only push has no notification part: nothing is shown.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("userId", "44")
                .build());
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        // A message with an origin field and an alert but no gcm.n. keys is still shown, making
        // three, and the engine hears it with 1 and the origin's value.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("origin", "helpshift")
                .addData("alert", "An agent replied")
                .build());
        awaitEngine("GameApp.queuePushNotificationValueUpdate(1, \"1\", \"helpshift\")");
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
    }
}
