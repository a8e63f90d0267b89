/*
 * Exercises AccountServer over real HTTP and a websocket. Endpoints, built from the URL that
 * start() returns, give the account, scid, profile and session-token URLs, and each test posts
 * form bodies to them. Before starts the server and checks that the account URL is on loopback,
 * and After closes it. logIn chains login, login.validate, login.confirm and bind, reading the PIN
 * back with pinFor, and returns the scid token that later calls send as a Bearer token. The tests
 * cover login errors and the profile, an email change through two PIN authentications plus feed
 * chat, and a friend request pushed over the websocket.
 */
package accountserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import account.linking.ParseSystemConnectionFunctionRef;
import account.linking.QueryParamEncoder;
import app.id.model.ScidToken;
import app.protocol.Platform;
import app.ui.util.Endpoints;
import com.sellerex.websocket.proxy.protocol.ClientToken;
import com.sellerex.websocket.proxy.protocol.ServerMessage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage;
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.AbstractMap;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import okio.Okio;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The account server stand-in on loopback, reached through the URLs Endpoints builds from serverUrl. */
public class AccountServerTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server, and accounts
     * and PINs don't carry over.
     */
    private final AccountServer server = new AccountServer();
    private Endpoints endpoints;

    @Before
    public void start() throws Exception {
        // Endpoints derives every service URL from the URL that start() returns, so it must run
        // after the server has started.
        endpoints = new Endpoints(false, server.start());
        assertTrue(endpoints.getAccountUrl().startsWith("http://127.0.0.1:"));
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /** POSTs form parameters, encoded by the client's QueryParamEncoder, as ApiClient does. */
    private static JSONObject post(String url, String token, String... keysAndValues) throws Exception {
        // Pairs are read two at a time. An odd count of arguments would throw at keysAndValues[i +
        // 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // The first entry gets no separator and each later one a leading &. Two pairs give the
            // first encoded entry, then &, then the second.
            body.append(body.length() == 0 ? "" : "&")
                    .append(QueryParamEncoder.INSTANCE.invoke(new AbstractMap.SimpleEntry<>(keysAndValues[i], keysAndValues[i + 1])));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        // Output must be enabled before getOutputStream, or the body can't be written.
        con.setDoOutput(true);
        // A null token sends no Authorization header, as for the login calls made before any token
        // exists.
        if (token != null) {
            con.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than 200 comes back as a JSON object holding only status. Reading the
        // input stream of an error response would throw, and this way callers can assert on codes
        // such as 401.
        if (con.getResponseCode() != 200) {
            return new JSONObject().put("status", con.getResponseCode());
        }
        try (InputStream in = con.getInputStream()) {
            // The body of a 200 answer is read fully as UTF-8 and parsed as a single JSON object.
            return new JSONObject(Okio.buffer(Okio.source(in)).readUtf8());
        }
    }

    /** Logs in as the login page does, connecting the game as bindAccount does, and returns the scid token. */
    private String logIn(String email) throws Exception {
        String account = endpoints.getAccountUrl() + "/v1/";
        // The login call must report ok before there is a PIN to read.
        assertTrue(post(account + "login", null, "email", email, "lang", "en", "remember", "true", "game", "demo", "env", "dev").getBoolean("ok"));
        // This is the PIN issued for the login scope and this email. Null would mean the server
        // recorded no login for it.
        String pin = server.pinFor("login", email);
        assertNotNull(pin);
        JSONObject validate = post(account + "login.validate", null, "email", email, "pin", pin);
        assertTrue(validate.getBoolean("ok"));
        // The same PIN is sent again to login.confirm after validation. Its data holds both
        // scidToken and bindToken.
        JSONObject confirm = post(account + "login.confirm", null, "email", email, "pin", pin).getJSONObject("data");
        // bind sends the scid token as Bearer and the bind token in the body, connecting game demo
        // in env dev. Its response is not checked.
        post(endpoints.getScidUrl() + "/v1/bind", confirm.getString("scidToken"), "bindToken", confirm.getString("bindToken"), "game", "demo", "env", "dev");
        return confirm.getString("scidToken");
    }

    @Test
    public void loginErrorsAndProfile() throws Exception {
        server.addAccount("ada@example.test", "Ada");
        String account = endpoints.getAccountUrl() + "/v1/";

        // An unknown email is refused at login itself with account_not_found.
        assertEquals("account_not_found", post(account + "login", null, "email", "nobody@example.test").getString("error"));
        post(account + "login", null, "email", "ada@example.test", "game", "demo", "env", "dev");
        // A wrong PIN is refused at validation with invalid_pin. The issued PIN still validates
        // afterwards, so one failed try doesn't void it.
        assertEquals("invalid_pin", post(account + "login.validate", null, "email", "ada@example.test", "pin", "x").getString("error"));
        String pin = server.pinFor("login", "ada@example.test");
        JSONObject validate = post(account + "login.validate", null, "email", "ada@example.test", "pin", pin).getJSONObject("data");
        // isBound is false here because no bind has been made for this account yet.
        assertEquals(false, validate.getBoolean("isBound"));
        JSONObject confirm = post(account + "login.confirm", null, "email", "ada@example.test", "pin", pin).getJSONObject("data");
        // Read as IdAccountClient.loginConfirm does: the game is not connected yet, so the token comes with a bind token.
        ScidToken connection = new ParseSystemConnectionFunctionRef(ScidToken.Companion).invoke(confirm);
        assertTrue(connection instanceof ScidToken.BoundScidToken);
        String token = connection.getScidToken();
        post(endpoints.getScidUrl() + "/v1/bind", token, "bindToken", ((ScidToken.BoundScidToken) connection).getBindToken(), "game", "demo", "env", "dev");

        // profile.get takes no form fields, only the bearer token.
        JSONObject profile = post(endpoints.getProfileUrl() + "/v3/profile.get", token).getJSONObject("data");
        assertEquals("Ada", profile.getJSONObject("name").getString("name"));
        // After the bind, the connected system's application joins game and env with a dash: demo
        // and dev give demo-dev.
        assertEquals("demo-dev", profile.getJSONArray("connectedSystems").getJSONObject(0).getString("application"));

        // After expireToken the server rejects this token, so the same call now returns status 401
        // through the non-200 branch of post.
        server.expireToken(token);
        assertEquals(401, post(endpoints.getProfileUrl() + "/v3/profile.get", token).getInt("status"));
    }

    @Test
    public void changeEmailWithPinAuthenticationAndChat() throws Exception {
        server.addAccount("ada@example.test", "Ada");
        String token = logIn("ada@example.test");
        String account = endpoints.getAccountUrl() + "/v1/";

        // Each pinAuthentication.start returns a state, and that state must be sent back with the
        // PIN and the same scope to complete.
        String changeState = post(account + "pinAuthentication.start", token, "identifier", "ada@example.test", "scope",
                "account/identifier.change").getJSONObject("data").getString("state");
        // PINs are looked up by scope and identifier: the change scope's PIN is keyed to the
        // current address, the link scope's to the new one.
        String changePin = server.pinFor("account/identifier.change", "ada@example.test");
        String changeToken = post(account + "pinAuthentication.complete", token, "state", changeState, "pin", changePin,
                "scope", "account/identifier.change").getJSONObject("data").getString("authenticationToken");
        String linkState = post(account + "pinAuthentication.start", token, "identifier", "ada@new.test", "scope",
                "account/identifier.link").getJSONObject("data").getString("state");
        String linkToken = post(account + "pinAuthentication.complete", token, "state", linkState,
                "pin", server.pinFor("account/identifier.link", "ada@new.test"), "scope", "account/identifier.link")
                .getJSONObject("data").getString("authenticationToken");
        // identifier.change takes both authentication tokens, one from each scope, and answers
        // with the new identifier.
        JSONObject changed = post(account + "identifier.change", token, "identifierChangeAuthenticationToken", changeToken,
                "identifierLinkAuthenticationToken", linkToken);
        assertEquals("ada@new.test", changed.getJSONObject("data").getJSONObject("identifier").getString("value"));
        // Sending the same pair again fails with expired, so each pair of tokens serves a single
        // change.
        assertEquals("expired", post(account + "identifier.change", token, "identifierChangeAuthenticationToken", changeToken,
                "identifierLinkAuthenticationToken", linkToken).getString("error"));

        String chat = endpoints.getProfileUrl() + "/v3/chat/";
        // feed.send posts to the feed named clan-1, and feed.messages then returns that message
        // first in messages, alongside a members map.
        post(chat + "feed.send", token, "feedId", "clan-1", "message", "hello");
        JSONObject feed = post(chat + "feed.messages", token, "feedId", "clan-1").getJSONObject("data");
        assertEquals("hello", feed.getJSONArray("messages").getJSONObject(0).getString("message"));
        // senderId is not itself the members key: server.account turns it into the sender's
        // record, whose scid keys the members map.
        assertEquals("Ada", feed.getJSONObject("members").getJSONObject(server.account(
                feed.getJSONArray("messages").getJSONObject(0).getString("senderId")).scid).getString("name"));
    }

    @Test
    public void friendRequestIsPushedOverTheWebsocket() throws Exception {
        AccountServer.User ada = server.addAccount("ada@example.test", "Ada");
        AccountServer.User bob = server.addAccount("bob@example.test", "Bob");
        String adaToken = logIn("ada@example.test");
        String bobToken = logIn("bob@example.test");

        // Connects as WebSocketClient does: the serialized ClientToken in the token parameter.
        ClientToken clientToken = ClientToken.newBuilder().setVersion(1).setPlatform(Platform.PLATFORM_ANDROID)
                .setAppToken("game-token").setAccountToken(bobToken).setLanguage("en").build();
        // The ClientToken proto is serialized and sent URL-safe Base64 encoded in the token query
        // parameter.
        String url = endpoints.getSessionTokensUrl() + "?token=" + Base64.getUrlEncoder().encodeToString(clientToken.toByteArray());
        // OkHttp delivers messages on its own thread, and the blocking queue hands them over to
        // the test thread.
        BlockingQueue<ServerMessage> received = new LinkedBlockingQueue<>();
        OkHttpClient client = new OkHttpClient();
        WebSocket socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                try {
                    // Each binary frame is parsed as a ServerMessage. A parse failure is rethrown
                    // as an AssertionError on the listener's thread.
                    received.add(ServerMessage.parseFrom(bytes.toByteArray()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // poll waits up to 10 seconds and returns null on timeout, which assertNotNull catches.
        // The first message after connecting must be a presence message.
        ServerMessage first = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(first);
        assertEquals(ServerMessage.DataCase.PRESENCE, first.getDataCase());

        // scids is a JSON array sent in one form field, and the result reports ok separately for
        // each scid.
        JSONObject result = post(endpoints.getProfileUrl() + "/v3/friends.createRequest", adaToken, "scids", "[\"" + bob.scid + "\"]");
        assertTrue(result.getJSONObject("data").getJSONObject("scids").getJSONObject(bob.scid).getBoolean("ok"));

        // The friend request made by the first account reaches the second account's open socket as
        // the next message.
        ServerMessage pushed = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(pushed);
        NotificationMessage notification = pushed.getNotification();
        assertEquals(NotificationMessage.KindCase.FRIEND_REQUEST_CREATED, notification.getKindCase());
        assertEquals(IdSocialAccount.IdCase.ACCOUNT, notification.getFriendRequestCreated().getRequesterAccount().getIdCase());
        assertEquals(ada.scid, notification.getFriendRequestCreated().getRequesterAccount().getAccount().getAccount());
        assertEquals("Ada", notification.getFriendRequestCreated().getRequesterName());

        JSONObject friends = post(endpoints.getProfileUrl() + "/v3/friends.list", bobToken).getJSONObject("data");
        // The receiver sees the pending request with status REQUEST_RECEIVED before accepting it.
        assertEquals("REQUEST_RECEIVED", friends.getJSONArray("friends").getJSONObject(0).getJSONObject("relationship").getString("status"));
        post(endpoints.getProfileUrl() + "/v3/friends.acceptRequest", bobToken, "scid", ada.scid);

        // Ada is now a friend: her presence comes with state.get, read as the client's PresenceParser does.
        HttpURLConnection state = (HttpURLConnection) new URL(endpoints.getProfileUrl() + "/v3/state.get").openConnection();
        state.setRequestProperty("Authorization", "Bearer " + bobToken);
        PresenceMessage presences;
        // state.get answers with a serialized PresenceMessage rather than JSON, so it is read here
        // instead of through post. With no method set, the connection makes a GET.
        try (InputStream in = state.getInputStream()) {
            presences = PresenceMessage.parseFrom(in);
        }
        // Only the accepted friend is present, carrying the demo-dev application from the bind
        // made in logIn.
        assertEquals(1, presences.getPresencesCount());
        assertEquals(ada.scid, presences.getPresences(0).getAccount().getAccount().getAccount());
        assertEquals("demo-dev", presences.getPresences(0).getStatus(0).getApplication());
        // Closing with the normal code 1000 and shutting down the dispatcher's executor lets
        // OkHttp's threads finish.
        socket.close(1000, null);
        client.dispatcher().executorService().shutdown();
    }
}
