/*
 * Stand-in for the account server the SDK talks to (it cannot be had): a plain in-memory server on a
 * loopback port, started by the host example and by tests.
 *
 * HTTP: POST <base>/<service>[/vN]/<method> with form parameters and "Authorization: Bearer <token>",
 * answered by {"ok": true, "data": {...}} or {"ok": false, "error": "<key>"}; an unknown or expired
 * bearer token is answered 401. GET .../state.get answers the friends' presences as a protobuf
 * PresenceMessage; a second, HTTPS server answers GET /qr/<scid>.png (a profile's qrCodeURL) with a QR code
 * of its universalLink. The websocket at <base>/ws (?token=<base64 ClientToken>) pushes protobuf
 * ServerMessages: notifications (friend requests, donations) and presence changes.
 *
 * It keeps accounts, PINs (printed to stdout when "mailed"), tokens, profiles, friends, items, chats and
 * settings in memory and answers every method from that state:
 *   login, login.validate, login.confirm, create, create.confirm, bind (connects the game to the account of a bindToken),
 *   tokenLogin.validate,
 *   accounts.batchGetByAccountTokens, pinAuthentication.start/complete (a PIN per scope, e.g.
 *   account/identifier.change, giving an authenticationToken), identifier.change, elsaTo.generateRecoveryCodes,
 *   elsaTo.enable/disable, profile.get/set/validate/report, profile-image.upload/status/complete/report,
 *   friends.list/createRequest/acceptRequest/rejectRequest/cancelRequest/remove/inviteToPlay/rejectInviteToPlay, profiles.list,
 *   chat/feed.messages/send, settings.get/set/setConsent, items.list/donate/accept/reject/claim/completeClaim,
 *   notification.ack (recorded), state.get. Only items whose purchase is paid (addItem) can be donated or claimed; a paid one is pushed to its owner.
 * Errors are the keys the client handles: account_not_found, invalid_pin, login_expired, expired, ...
 *
 * GET <base>/images/<id>.jpg serves an uploaded profile image.
 * Assets: GET <base>/assets/<path> serves the placeholder art of stubs/server/assets (read from the working directory, the
 * project's root) as Android/<density>/<name> in every density folder, and the files put with putAsset, which replace
 * them; GET <base>/assets/AssetManifest.jwt serves the
 * manifest built from them (RemoteAssets: each file's SHA-1 hex, nested by its path) and from manifest() (conf,
 * androidWhitelist, ...) as an unsigned JWT (alg "none", empty signature): the stand-in holds no key the SDK trusts.
 * If-Modified-Since at or after the last change is answered 304.
 */
package accountserver;

import app.protocol.Platform;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Timestamp;
import com.sellerex.websocket.proxy.protocol.ClientToken;
import com.sellerex.websocket.proxy.protocol.ServerMessage;
import com.sellerex.websocket.proxy.protocol.common.Account;
import com.sellerex.websocket.proxy.protocol.common.IdImage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;
import com.sellerex.websocket.proxy.protocol.notifications.DonationReceived;
import com.sellerex.websocket.proxy.protocol.notifications.Friend;
import com.sellerex.websocket.proxy.protocol.notifications.FriendRemoved;
import com.sellerex.websocket.proxy.protocol.notifications.FriendRequestAccepted;
import com.sellerex.websocket.proxy.protocol.notifications.FriendRequestCancelled;
import com.sellerex.websocket.proxy.protocol.notifications.FriendRequestCreated;
import com.sellerex.websocket.proxy.protocol.notifications.FriendRequestRejected;
import com.sellerex.websocket.proxy.protocol.notifications.InviteToPlayReceived;
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage;
import com.sellerex.websocket.proxy.protocol.notifications.PurchasesReceived;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItem;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatus;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemType;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopProduct;
import com.sellerex.websocket.proxy.protocol.presence.Presence;
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage;
import com.sellerex.websocket.proxy.protocol.presence.PresenceProto;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer extends Dispatcher implements Closeable {
    /** How long a PIN may be entered, and how often it may be wrong before it is dropped. */
    static final long PIN_LIFETIME_MS = 10 * 60 * 1000;
    static final int PIN_ATTEMPTS = 3;
    /** How long a scid token stays valid. */
    static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    public static final class User {
        public final String scid;
        String email;
        String name;
        long nameChangeAllowed;
        String avatarImage = "portrait_1";
        String imageId;
        String imageUrl;
        boolean forcedOfflineStatus;
        boolean blockIncomingFriendRequests;
        boolean marketing;
        final Map<String, Boolean> consents = new LinkedHashMap<>();
        /** Applications ("game-env") this account has played. */
        final List<String> applications = new ArrayList<>();
        /** Other scid -> relationship as the other side sees it from here: FRIENDS, REQUEST_SENT, REQUEST_RECEIVED. */
        final Map<String, String> relations = new LinkedHashMap<>();
        final Map<String, Long> relationTimes = new HashMap<>();
        final List<JSONObject> items = new ArrayList<>();
        JSONObject elsaTo;

        User(String scid, String email) {
            this.scid = scid;
            this.email = email;
            consents.put("news", false);
            consents.put("offers", false);
        }
    }

    static final class Pin {
        final String pin;
        final long issued = System.currentTimeMillis();
        final Map<String, String> params;
        int wrong;

        Pin(String pin, Map<String, String> params) {
            this.pin = pin;
            this.params = params;
        }
    }

    static final class Token {
        final String scid;
        long expires;

        Token(String scid, long expires) {
            this.scid = scid;
            this.expires = expires;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final MockWebServer images = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByScid = new LinkedHashMap<>();
    private final Map<String, User> usersByEmail = new HashMap<>();
    /** Pending PINs by "login:<email>" / "create:<email>". */
    private final Map<String, Pin> pins = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, List<JSONObject>> feeds = new HashMap<>();
    private final Map<String, String> uploads = new HashMap<>();
    /** Uploaded profile images by id, served at <base>/images/<id>.jpg. */
    private final Map<String, byte[]> uploadedImages = new HashMap<>();
    /** bindToken -> the scid whose login or creation answered it. */
    private final Map<String, String> bindTokens = new HashMap<>();
    /** pinAuthentication tokens: scid, scope, identifier. */
    private final Map<String, String[]> authentications = new HashMap<>();
    /** pinAuthentication states -> the identifier their PIN went to. */
    private final Map<String, String> pinStates = new HashMap<>();
    private final Map<String, JSONArray> recoveryCodes = new HashMap<>();
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final List<String> acks = new CopyOnWriteArrayList<>();
    /** friends.inviteToPlay calls: inviter, invitee (scids), type and payload. */
    private final List<JSONObject> invites = new CopyOnWriteArrayList<>();
    /** Ids of items whose purchase the store has confirmed; any other item is unpaid. */
    private final java.util.Set<String> paidItems = new java.util.HashSet<>();
    private int nextScid = 1;
    /** Files under <base>/assets/ by path, e.g. "Localizations/en/account.strings". */
    private final Map<String, byte[]> assets = new LinkedHashMap<>();
    private final JSONObject manifest = new JSONObject();
    /** When the assets last changed, in whole seconds as HTTP dates carry them. */
    private long assetsModified = System.currentTimeMillis() / 1000 * 1000;

    public AccountServer() {
        server.setDispatcher(this);
        java.io.File[] art = new java.io.File("stubs/server/assets").listFiles();
        if (art != null) {
            java.util.Arrays.sort(art);
            try {
                for (java.io.File file : art) {
                    byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
                    for (String density : new String[] {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"}) {
                        assets.put("Android/" + density + "/" + file.getName(), data);
                    }
                }
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /**
     * Starts on 127.0.0.1 with a free port and returns the base URL to configure. The QR code images are served
     * over HTTPS, as the client loads images only so, by a second server whose certificate this JVM trusts.
     */
    public String start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        images.useHttps(trustedCertificate().getSocketFactory(), false);
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                return path.startsWith("/qr/") && path.endsWith(".png")
                        ? qrCode(path.substring(4, path.length() - 4)) : new MockResponse().setResponseCode(404);
            }
        });
        images.start(InetAddress.getByName("127.0.0.1"), 0);
        return baseUrl();
    }

    /** A self-signed certificate for 127.0.0.1 (made once with the JDK's keytool), trusted by HttpsURLConnection from now on. */
    private static javax.net.ssl.SSLContext trustedCertificate() throws IOException {
        java.io.File store = new java.io.File("target/account-server.p12");
        try {
            if (!store.exists()) {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                        "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                        "-storetype", "PKCS12", "-storepass", "account-server", "-keystore", store.getPath())
                        .inheritIO().start().waitFor();
            }
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = new java.io.FileInputStream(store)) {
                keys.load(in, "account-server".toCharArray());
            }
            javax.net.ssl.KeyManagerFactory keyManagers = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(keys, "account-server".toCharArray());
            javax.net.ssl.TrustManagerFactory trustManagers = javax.net.ssl.TrustManagerFactory.getInstance("SunX509");
            trustManagers.init(keys);
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context;
        } catch (java.security.GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    private String imagesUrl() {
        return "https://127.0.0.1:" + images.getPort();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
        images.shutdown();
    }

    /** Adds an account, as registration would, and returns it. */
    public synchronized User addAccount(String email, String name) {
        User user = new User("scid-" + (nextScid++), email);
        user.name = name;
        usersByScid.put(user.scid, user);
        usersByEmail.put(email.toLowerCase(), user);
        return user;
    }

    /** A friend request from one account to another, or, when accepted, the two as friends. */
    public synchronized void addFriendRequest(User from, User to, boolean accepted) {
        relate(from, to, accepted ? "FRIENDS" : "REQUEST_SENT", accepted ? "FRIENDS" : "REQUEST_RECEIVED");
    }

    /** The relationship of one account to another as its friends list shows it (FRIEND, REQUEST_SENT, ...). */
    public synchronized String relationshipStatus(User viewer, User other) throws JSONException {
        return relationship(viewer, other.scid).getString("status");
    }

    /** The last PIN "mailed" to email for flow ("login" or "create"), or null. */
    public synchronized String pinFor(String flow, String email) {
        Pin pin = pins.get(flow + ":" + email.toLowerCase());
        return pin == null ? null : pin.pin;
    }

    /** Makes token expire now, as the server would after its lifetime. */
    public synchronized void expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) {
            t.expires = 0;
        }
    }

    public synchronized User account(String scid) {
        return usersByScid.get(scid);
    }

    /**
     * Puts an item the account bought (type SEASON_PASS or another shop type) for game into its inventory and
     * returns its id. The purchase counts as paid only when paid is given.
     */
    public synchronized String addItem(String email, String game, String productId, String type, boolean paid) throws JSONException {
        JSONObject item = new JSONObject().put("id", "item-" + Integer.toHexString(random.nextInt()))
                .put("productId", productId).put("type", type).put("applications", new JSONArray().put(game))
                .put("status", new JSONObject().put("status", "IDLE"));
        usersByEmail.get(email.toLowerCase()).items.add(item);
        if (paid) {
            paidItems.add(item.getString("id"));
            // A paid purchase reaches the owner's open game at once.
            String scid = usersByEmail.get(email.toLowerCase()).scid;
            String product = sockets.containsKey(scid) ? baseUrl() + "/assets/Android/mdpi/product_" : "";
            push(scid, NotificationMessage.newBuilder().setPurchasesReceived(PurchasesReceived.newBuilder()
                    .setToken(item.getString("id")).setProductQuantity(1)
                    .setProduct(IdShopProduct.newBuilder().setApplication(game).putTitle("en", productId).putDescription("en", productId)
                            .setImageUrl(product + "image.png").setBackgroundImageUrl(product + "background.png").setLogoImageUrl(product + "logo.png"))
                    .addShopItems(IdShopItem.newBuilder().setId(item.getString("id")).setProductId(productId).setType(IdShopItemType.SEASON_PASS)
                            .addApplications(game).setStatus(IdShopItemStatus.newBuilder().setIdle(IdShopItemStatus.Idle.getDefaultInstance())))));
        }
        return item.getString("id");
    }

    /** Makes the two accounts friends, as an accepted friend request would; returns the scid of the second. */
    public synchronized String befriend(String email, String otherEmail) {
        User other = usersByEmail.get(otherEmail.toLowerCase());
        relate(usersByEmail.get(email.toLowerCase()), other, "FRIENDS", "FRIENDS");
        return other.scid;
    }

    /** The statuses of the account's items by id ("IDLE", "DONATION_RECEIVED", ...). */
    public synchronized Map<String, String> itemStatuses(String email) throws JSONException {
        Map<String, String> statuses = new LinkedHashMap<>();
        for (JSONObject item : usersByEmail.get(email.toLowerCase()).items) {
            statuses.put(item.getString("id"), item.getJSONObject("status").getString("status"));
        }
        return statuses;
    }

    /** Answers method for the account with email as its request with params would be answered, e.g. a friend request or a donation. */
    public synchronized Object call(String email, String method, Map<String, String> params) throws JSONException {
        return answer(method, usersByEmail.get(email.toLowerCase()), params);
    }

    /** The scid of the account with email. */
    public synchronized String scidOf(String email) {
        return usersByEmail.get(email.toLowerCase()).scid;
    }

    /** How the account with email stands to otherScid: FRIENDS, REQUEST_SENT, REQUEST_RECEIVED, or null for strangers. */
    public synchronized String relation(String email, String otherScid) {
        return usersByEmail.get(email.toLowerCase()).relations.get(otherScid);
    }

    /** Serves data at <base>/assets/<path> and lists it in the manifest. */
    public synchronized void putAsset(String path, byte[] data) {
        assets.put(path, data);
        assetsModified = System.currentTimeMillis() / 1000 * 1000;
    }

    /** The manifest's fields besides RemoteAssets, e.g. "conf" and "androidWhitelist", to fill in. */
    public synchronized JSONObject manifest() {
        assetsModified = System.currentTimeMillis() / 1000 * 1000;
        return manifest;
    }

    public List<JSONObject> reports() {
        return reports;
    }

    /** What notification.ack received, each as "event token". */
    public List<String> acks() {
        return acks;
    }

    /** The invites to play sent so far, oldest first. */
    public List<JSONObject> invites() {
        return invites;
    }

    // ---- HTTP ----

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/ws")) {
            return openSocket(request.getRequestUrl().queryParameter("token"));
        }
        if (path.startsWith("/assets/")) {
            return asset(path.substring("/assets/".length()), request.getHeader("If-Modified-Since"));
        }
        if (path.startsWith("/images/") && path.endsWith(".jpg")) {
            byte[] image;
            synchronized (this) {
                image = uploadedImages.get(path.substring("/images/".length(), path.length() - ".jpg".length()));
            }
            return image == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(image));
        }
        String method = methodOf(path);
        try {
            synchronized (this) {
                String bearer = request.getHeader("Authorization");
                String token = bearer != null && bearer.startsWith("Bearer ") ? bearer.substring(7) : null;
                User caller = null;
                if (token != null && !token.isEmpty() && tokens.containsKey(token) || needsAccount(method)) {
                    caller = userForToken(token);
                    if (caller == null) {
                        return new MockResponse().setResponseCode(401);
                    }
                }
                if ("GET".equals(request.getMethod())) {
                    if (method.equals("state.get")) {
                        return new MockResponse().setBody(new Buffer().write(presences(caller).toByteArray()));
                    }
                    return new MockResponse().setResponseCode(404);
                }
                Map<String, String> params = form(request.getBody().readUtf8());
                Object data = answer(method, caller, params);
                return json(new JSONObject().put("ok", true).put("data", data == null ? new JSONObject() : data));
            }
        } catch (Failure failure) {
            return error(failure.getMessage());
        } catch (JSONException e) {
            return error("generic");
        }
    }

    /** The account's qrCodeURL: a PNG of the QR code that holds its universalLink. */
    private synchronized MockResponse qrCode(String scid) {
        if (!usersByScid.containsKey(scid)) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(baseUrl() + "/p?p=" + scid, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(),
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            Buffer png = new Buffer();
            javax.imageio.ImageIO.write(image, "png", png.outputStream());
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
        } catch (com.google.zxing.WriterException | IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private synchronized MockResponse asset(String path, String ifModifiedSince) {
        java.text.SimpleDateFormat http = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US);
        http.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        String now = http.format(new java.util.Date());
        if (!path.equals("AssetManifest.jwt")) {
            byte[] data = assets.get(path);
            return data == null ? new MockResponse().setResponseCode(404) : new MockResponse().setHeader("Date", now).setBody(new Buffer().write(data));
        }
        try {
            if (ifModifiedSince != null && http.parse(ifModifiedSince).getTime() >= assetsModified) {
                return new MockResponse().setResponseCode(304).setHeader("Date", now);
            }
            JSONObject remoteAssets = new JSONObject();
            for (Map.Entry<String, byte[]> asset : assets.entrySet()) {
                String[] parts = asset.getKey().split("/");
                JSONObject folder = remoteAssets;
                for (int i = 0; i < parts.length - 1; i++) {
                    folder = folder.has(parts[i]) ? folder.getJSONObject(parts[i]) : folder.put(parts[i], new JSONObject()).getJSONObject(parts[i]);
                }
                StringBuilder sha1 = new StringBuilder();
                for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(asset.getValue())) {
                    sha1.append(String.format("%02x", b));
                }
                folder.put(parts[parts.length - 1], sha1.toString());
            }
            JSONObject payload = new JSONObject(manifest.toString()).put("RemoteAssets", remoteAssets);
            Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
            String jwt = base64.encodeToString("{\"alg\":\"none\"}".getBytes("UTF-8")) + "."
                    + base64.encodeToString(payload.toString().getBytes("UTF-8")) + ".";
            return new MockResponse().setHeader("Date", now).setBody(jwt);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    /** "/profile/v3/chat/feed.send" -> "chat/feed.send": the service and its version are dropped. */
    static String methodOf(String path) {
        String[] parts = path.replaceAll("^/+", "").split("/");
        int start = parts.length > 1 ? 1 : 0;
        if (start < parts.length - 1 && parts[start].matches("v\\d+")) {
            start++;
        }
        return String.join("/", java.util.Arrays.copyOfRange(parts, start, parts.length));
    }

    private static boolean needsAccount(String method) {
        return !(method.startsWith("login") || method.startsWith("create") || method.equals("tokenLogin.validate")
                || method.equals("accounts.batchGetByAccountTokens") || method.equals("notification.ack"));
    }

    private User userForToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expires < System.currentTimeMillis()) {
            return null;
        }
        return usersByScid.get(t.scid);
    }

    static final class Failure extends RuntimeException {
        Failure(String error) {
            super(error);
        }
    }

    private static MockResponse error(String error) {
        return json("{\"ok\":false,\"error\":" + JSONObject.quote(error) + "}");
    }

    private static MockResponse json(JSONObject body) {
        return json(body.toString());
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure("missing_required_data");
        }
        return value;
    }

    private Object answer(String method, User caller, Map<String, String> p) throws JSONException {
        switch (method) {
            case "login": {
                String email = required(p, "email").toLowerCase();
                if (!usersByEmail.containsKey(email)) {
                    throw new Failure("account_not_found");
                }
                mailPin("login", email, p);
                return null;
            }
            case "login.validate": {
                User user = usersByEmail.get(checkPin("login", p, false));
                Pin pin = pins.get("login:" + p.get("email").toLowerCase());
                return validation(user, application(pin == null ? null : pin.params));
            }
            case "login.confirm": {
                Pin pin = pins.get("login:" + String.valueOf(p.get("email")).toLowerCase());
                User user = usersByEmail.get(checkPin("login", p, true));
                return connection(user, pin.params, false);
            }
            case "create": {
                String email = required(p, "email").toLowerCase();
                if (usersByEmail.containsKey(email)) {
                    throw new Failure("email_already_in_use");
                }
                mailPin("create", email, p);
                return null;
            }
            case "create.confirm": {
                Pin pin = pins.get("create:" + String.valueOf(p.get("email")).toLowerCase());
                String email = checkPin("create", p, true);
                User user = addAccount(email, null);
                user.marketing = "true".equals(pin.params.get("accept_marketing"));
                return connection(user, pin.params, true);
            }
            case "tokenLogin.validate": {
                User user = userForToken(required(p, "scid_token"));
                if (user == null) {
                    throw new Failure("expired");
                }
                // The client names the game as its application key, "<game>-<env>".
                String application = p.get("application");
                int dash = application == null ? -1 : application.lastIndexOf('-');
                if (dash > 0 && !user.applications.contains(application)) {
                    // The validated token stands for the PIN: the login confirmation that connects the game sends none.
                    Map<String, String> game = new HashMap<>();
                    game.put("game", application.substring(0, dash));
                    game.put("env", application.substring(dash + 1));
                    pins.put("login:" + user.email, new Pin("", game));
                }
                return validation(user, application);
            }
            case "bind": {
                // Connects the game (game, env) to the account that was answered bindToken.
                if (!caller.scid.equals(bindTokens.remove(required(p, "bindToken")))) {
                    throw new Failure("expired");
                }
                String application = application(p);
                if (application != null && !caller.applications.contains(application)) {
                    caller.applications.add(application);
                }
                return null;
            }
            case "accounts.batchGetByAccountTokens": {
                JSONObject result = new JSONObject();
                JSONArray accountTokens = new JSONArray(required(p, "accountTokens"));
                for (int i = 0; i < accountTokens.length(); i++) {
                    String token = accountTokens.getString(i);
                    User user = userForToken(token);
                    result.put(token, user == null ? new JSONObject().put("ok", false).put("error", "expired")
                            : new JSONObject().put("ok", true).put("data", sharedProfile(user)));
                }
                return result;
            }
            case "pinAuthentication.start": {
                // A PIN for one scope, mailed (or texted, type PHONE) to identifier.
                // The answered state names the PIN to complete.
                String identifier = required(p, "identifier").toLowerCase();
                mailPin(required(p, "scope"), identifier, p);
                String state = "state-" + Long.toHexString(random.nextLong());
                pinStates.put(state, identifier);
                return new JSONObject().put("state", state);
            }
            case "pinAuthentication.complete": {
                String scope = required(p, "scope");
                String identifier = pinStates.get(required(p, "state"));
                if (identifier == null) {
                    throw new Failure("expired");
                }
                Map<String, String> pinParams = new LinkedHashMap<>(p);
                pinParams.put("email", identifier);
                checkPin(scope, pinParams, true);
                String token = "auth-" + Long.toHexString(random.nextLong());
                authentications.put(token, new String[]{caller.scid, scope, identifier});
                return new JSONObject().put("authenticationToken", token);
            }
            case "identifier.change": {
                authenticated(caller, required(p, "identifierChangeAuthenticationToken"), "account/identifier.change");
                String email = authenticated(caller, required(p, "identifierLinkAuthenticationToken"), "account/identifier.link");
                if (usersByEmail.containsKey(email)) {
                    throw new Failure("email_already_in_use");
                }
                usersByEmail.remove(caller.email);
                caller.email = email;
                usersByEmail.put(email, caller);
                return profile(caller);
            }
            case "elsaTo.generateRecoveryCodes": {
                JSONArray codes = new JSONArray();
                for (int i = 0; i < 10; i++) {
                    codes.put(String.format("%08d", random.nextInt(100_000_000)));
                }
                String token = "codes-" + Long.toHexString(random.nextLong());
                recoveryCodes.put(token, codes);
                return new JSONObject().put("codes", codes).put("token", token);
            }
            case "elsaTo.enable": {
                authenticated(caller, required(p, "accountAuthenticationToken"), "account/elsaTo.modify");
                String phone = authenticated(caller, required(p, "recoveryIdentifierAuthenticationToken"), "account/recoveryIdentifier.link");
                JSONArray codes = recoveryCodes.remove(required(p, "recoveryCodesToken"));
                if (codes == null) {
                    throw new Failure("enable_account_protection_expired");
                }
                caller.elsaTo = new JSONObject().put("remainingCodes", codes.length())
                        .put("recoveryIdentifier", new JSONObject().put("type", "PHONE").put("value", phone));
                return profile(caller);
            }
            case "elsaTo.disable":
                authenticated(caller, required(p, "accountAuthenticationToken"), "account/elsaTo.disable");
                caller.elsaTo = null;
                return profile(caller);
            case "profile.get": {
                String other = p.containsKey("profileId") ? p.get("profileId") : p.get("scid");
                User user = other == null ? caller : usersByScid.get(other);
                if (user == null) {
                    throw new Failure("profile_not_found");
                }
                return user == caller ? profile(user) : publicProfile(caller, user);
            }
            case "profile.validate":
                validateName(required(p, "name"));
                return new JSONObject().put("name", p.get("name"));
            case "profile.set":
                if (p.containsKey("name")) {
                    caller.name = validateName(p.get("name"));
                }
                if (p.containsKey("avatarImage")) {
                    caller.avatarImage = p.get("avatarImage");
                    caller.imageId = null;
                    caller.imageUrl = null;
                }
                if (p.containsKey("forcedOfflineStatus")) {
                    caller.forcedOfflineStatus = Boolean.parseBoolean(p.get("forcedOfflineStatus"));
                }
                if (p.containsKey("blockIncomingFriendRequests")) {
                    caller.blockIncomingFriendRequests = Boolean.parseBoolean(p.get("blockIncomingFriendRequests"));
                }
                return profile(caller);
            case "profile.report":
            case "profile-image.report":
                reports.add(new JSONObject(p).put("reporter", caller.scid).put("method", method));
                return null;
            case "profile-image.upload": {
                String imageId = "img-" + Integer.toHexString(random.nextInt());
                uploadedImages.put(imageId, Base64.getDecoder().decode(required(p, "image")));
                uploads.put(imageId, caller.scid);
                return imageStatus(imageId);
            }
            case "profile-image.status":
                return imageStatus(ownUpload(caller, p));
            case "profile-image.complete": {
                String imageId = ownUpload(caller, p);
                if (Boolean.parseBoolean(p.get("accept"))) {
                    caller.imageId = imageId;
                    caller.imageUrl = baseUrl() + "/images/" + imageId + ".jpg";
                } else {
                    uploadedImages.remove(imageId);
                }
                uploads.remove(imageId);
                return imageStatus(imageId);
            }
            case "friends.list": {
                // Another player's list (scid given) holds that player's friends, as the caller stands to them.
                User owner = p.containsKey("scid") ? usersByScid.get(p.get("scid")) : caller;
                if (owner == null) {
                    throw new Failure("profile_not_found");
                }
                JSONArray friends = new JSONArray();
                for (Map.Entry<String, String> relation : owner.relations.entrySet()) {
                    if (owner == caller || relation.getValue().equals("FRIENDS")) {
                        friends.put(friendEntry(caller, usersByScid.get(relation.getKey())));
                    }
                }
                return new JSONObject().put("friends", friends);
            }
            case "friends.createRequest": {
                JSONObject scids = new JSONObject();
                JSONArray targets = new JSONArray(p.getOrDefault("scids", "[]"));
                for (int i = 0; i < targets.length(); i++) {
                    scids.put(targets.getString(i), friendRequest(caller, targets.getString(i)));
                }
                JSONObject appAccounts = new JSONObject();
                JSONArray accounts = new JSONArray(p.getOrDefault("appAccounts", "[]"));
                for (int i = 0; i < accounts.length(); i++) {
                    appAccounts.put(accounts.getString(i), new JSONObject().put("ok", false).put("error", "account_not_found"));
                }
                return new JSONObject().put("scids", scids).put("appAccounts", appAccounts);
            }
            case "friends.acceptRequest": {
                if (!p.containsKey("scids")) {
                    return answerRequest(caller, p, "REQUEST_RECEIVED", true);
                }
                // The batch form: one answer per scid, each failing on its own.
                JSONObject scids = new JSONObject();
                JSONArray targets = new JSONArray(p.get("scids"));
                for (int i = 0; i < targets.length(); i++) {
                    String scid = targets.getString(i);
                    try {
                        // The new friend's public profile, with its systems as objects.
                        JSONObject profile = answerRequest(caller, Collections.singletonMap("scid", scid), "REQUEST_RECEIVED", true)
                                .put("availableSystems", new JSONArray()).put("connectedSystems", connectedSystems(usersByScid.get(scid)));
                        scids.put(scid, new JSONObject().put("ok", true).put("data", profile));
                    } catch (Failure failure) {
                        scids.put(scid, new JSONObject().put("ok", false).put("error", failure.getMessage()));
                    }
                }
                return new JSONObject().put("scids", scids);
            }
            case "friends.rejectRequest":
                return answerRequest(caller, p, "REQUEST_RECEIVED", false);
            case "friends.cancelRequest":
                return answerRequest(caller, p, "REQUEST_SENT", false);
            case "friends.remove":
                return answerRequest(caller, p, "FRIENDS", false);
            case "friends.inviteToPlay":
                inviteToPlay(caller, usersByScid.get(String.valueOf(p.get("scid"))), required(p, "type"), required(p, "payload"));
                return null;
            case "friends.rejectInviteToPlay":
                return null;
            case "profiles.list": {
                JSONObject result = new JSONObject();
                JSONArray scids = new JSONArray(p.getOrDefault("scids", "[]"));
                for (int i = 0; i < scids.length(); i++) {
                    User user = usersByScid.get(scids.getString(i));
                    result.put(scids.getString(i), user == null
                            ? new JSONObject().put("ok", false).put("error", "profile_not_found")
                            : new JSONObject().put("ok", true).put("data", sharedProfile(user)
                                    .put("relationship", relationship(caller, user.scid))
                                    .put("blockIncomingFriendRequests", user.blockIncomingFriendRequests)));
                }
                return result;
            }
            case "chat/feed.messages": {
                List<JSONObject> messages = feeds.getOrDefault(required(p, "feedId"), new ArrayList<>());
                JSONObject members = new JSONObject();
                for (JSONObject message : messages) {
                    User sender = usersByScid.get(message.getString("senderId"));
                    members.put(sender.scid, new JSONObject().put("id", sender.scid).put("scid", sender.scid)
                            .put("name", nonNull(sender.name)).put("avatarImage", sender.avatarImage).put("imageURL", sender.imageUrl));
                }
                return new JSONObject().put("members", members).put("messages", new JSONArray(messages));
            }
            case "chat/feed.send": {
                List<JSONObject> feed = feeds.computeIfAbsent(required(p, "feedId"), k -> new ArrayList<>());
                JSONObject message = new JSONObject().put("id", String.valueOf(feed.size() + 1)).put("senderId", caller.scid)
                        .put("message", required(p, "message")).put("timestamp", System.currentTimeMillis());
                feed.add(message);
                return message;
            }
            case "settings.get":
                return settings(caller);
            case "settings.set":
                caller.marketing = Boolean.parseBoolean(required(p, "accept_marketing"));
                return settings(caller);
            case "settings.setConsent": {
                String scope = required(p, "marketing_scope");
                if (!caller.consents.containsKey(scope)) {
                    throw new Failure("scope_not_found");
                }
                caller.consents.put(scope, Boolean.parseBoolean(p.get("marketing_scope_consent")));
                return scope(scope, caller.consents.get(scope));
            }
            case "items.list":
                return new JSONObject().put("items", new JSONArray(caller.items));
            case "items.donate": {
                User receiver = usersByScid.get(required(p, "scid"));
                if (receiver == null || !"FRIENDS".equals(caller.relations.get(receiver.scid))) {
                    throw new Failure("friend_not_found");
                }
                // The donor gives one of its own paid, unused passes of the game.
                JSONObject sent = usableItem(caller, required(p, "application"), required(p, "itemType"));
                sent.put("status", new JSONObject().put("status", "DONATION_SENT").put("receiverAccountId", receiver.scid));
                JSONObject item = new JSONObject(sent.toString()).put("status", new JSONObject().put("status", "DONATION_RECEIVED")
                        .put("donatorAccountId", caller.scid).put("donatorProfileName", caller.name)
                        .put("donatorProfileAvatarImage", caller.avatarImage).put("timestamp", System.currentTimeMillis()));
                receiver.items.add(item);
                push(receiver.scid, NotificationMessage.newBuilder().setDonationReceived(DonationReceived.newBuilder()
                        .setToken(item.getString("id")).setShopItem(IdShopItem.newBuilder().setId(item.getString("id"))
                                .setProductId(item.getString("productId")).setType(IdShopItemType.SEASON_PASS)
                                .addApplications(item.getJSONArray("applications").getString(0))
                                .setStatus(IdShopItemStatus.newBuilder().setDonationReceived(IdShopItemStatus.DonationReceived.newBuilder()
                                        .setFromScid(caller.scid).setName(nonNull(caller.name)).setImage(image(caller))
                                        .setTimestamp(now()))))));
                return new JSONObject().put("item", sent);
            }
            case "items.accept":
            case "items.reject": {
                JSONObject item = ownItem(caller, required(p, "itemId"), "DONATION_RECEIVED");
                User donor = usersByScid.get(item.getJSONObject("status").getString("donatorAccountId"));
                JSONObject sent = donor == null ? null : ownItemOrNull(donor, item.getString("id"), "DONATION_SENT");
                if (method.equals("items.accept")) {
                    item.put("status", new JSONObject().put("status", "OWNED"));
                    if (sent != null) {
                        donor.items.remove(sent);
                    }
                } else {
                    caller.items.remove(item);
                    if (sent != null) {
                        sent.put("status", new JSONObject().put("status", "IDLE"));
                    }
                }
                return new JSONObject().put("item", item);
            }
            case "items.claim": {
                // Hands an item to the game in two steps: claim gives a token, completeClaim uses it up.
                JSONObject item = ownItem(caller, required(p, "itemId"), null);
                String status = item.getJSONObject("status").getString("status");
                if (!status.equals("IDLE") && !status.equals("OWNED")) {
                    throw new Failure("item_not_found");
                }
                if (!paidItems.contains(item.getString("id"))) {
                    throw new Failure("item_not_paid");
                }
                item.put("status", new JSONObject().put("status", "CLAIM_IN_PROGRESS")
                        .put("claimToken", "claim-" + Long.toHexString(random.nextLong())));
                return new JSONObject().put("item", item);
            }
            case "items.completeClaim": {
                String claimToken = required(p, "claimToken");
                for (JSONObject item : caller.items) {
                    if (claimToken.equals(item.getJSONObject("status").optString("claimToken"))) {
                        caller.items.remove(item);
                        paidItems.remove(item.getString("id"));
                        return null;
                    }
                }
                throw new Failure("claim_not_found");
            }
            case "notification.ack":
                acks.add(p.get("event") + " " + p.get("token"));
                return null;
            default:
                throw new Failure("unknown_method");
        }
    }

    // ---- accounts and PINs ----

    private void mailPin(String flow, String email, Map<String, String> params) {
        String pin = String.format("%06d", random.nextInt(1_000_000));
        pins.put(flow + ":" + email, new Pin(pin, params));
        System.out.println("[account server] mailed " + flow + " PIN " + pin + " to " + email);
    }

    /** Checks the PIN of flow for params' email and returns the email; confirm uses the PIN up. */
    private String checkPin(String flow, Map<String, String> params, boolean confirm) {
        String email = required(params, "email").toLowerCase();
        Pin pin = pins.get(flow + ":" + email);
        if (pin == null || System.currentTimeMillis() - pin.issued > PIN_LIFETIME_MS) {
            pins.remove(flow + ":" + email);
            throw new Failure(flow.equals("login") ? "login_expired" : "expired");
        }
        if (!pin.pin.equals(params.get("pin"))) {
            if (++pin.wrong >= PIN_ATTEMPTS) {
                pins.remove(flow + ":" + email);
                throw new Failure(flow.equals("login") ? "login_expired" : "expired");
            }
            throw new Failure("invalid_pin");
        }
        if (confirm) {
            pins.remove(flow + ":" + email);
        }
        return email;
    }

    private static String application(Map<String, String> params) {
        String game = params == null ? null : params.get("game");
        return game == null ? null : game + "-" + params.getOrDefault("env", "prod");
    }

    /** login.validate / tokenLogin.validate: whether the game is already connected to the account. */
    private JSONObject validation(User user, String application) throws JSONException {
        boolean bound = application != null && user.applications.contains(application);
        JSONObject result = new JSONObject().put("isBound", bound).put("bound", bound);
        if (bound) {
            result.put("system", connectedSystem(user, application));
        }
        return result;
    }

    /**
     * login.confirm / create.confirm: a new scid token, with a bind token when the game is not yet connected
     * (always for a new account); bind then connects it.
     */
    private JSONObject connection(User user, Map<String, String> params, boolean bind) throws JSONException {
        // Shaped like a JWT whose payload carries the scid claim, which the client reads from the token.
        String claims = Base64.getUrlEncoder().withoutPadding().encodeToString(
                new JSONObject().put("scid", user.scid).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String token = "scidtoken." + claims + "." + Long.toHexString(random.nextLong());
        tokens.put(token, new Token(user.scid, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        JSONObject result = new JSONObject().put("scidToken", token).put("scid", user.scid).put("email", user.email);
        String application = application(params);
        if (bind || application != null && !user.applications.contains(application)) {
            String bindToken = "bind-" + Long.toHexString(random.nextLong());
            bindTokens.put(bindToken, user.scid);
            result.put("bindToken", bindToken);
        }
        return result;
    }

    /** Checks a pinAuthentication token of caller for scope, uses it up and returns the identifier it proved. */
    private String authenticated(User caller, String token, String scope) {
        String[] authentication = authentications.remove(token);
        if (authentication == null || !authentication[0].equals(caller.scid) || !authentication[1].equals(scope)) {
            throw new Failure("expired");
        }
        return authentication[2];
    }

    private String validateName(String name) {
        if (name.length() < 2) {
            throw new Failure("profile_name_too_short");
        }
        if (name.length() > 16) {
            throw new Failure("profile_name_too_long");
        }
        return name;
    }

    // ---- JSON shapes, as the client's parsers read them ----

    private JSONObject profile(User user) throws JSONException {
        JSONObject profile = new JSONObject()
                .put("scid", user.scid)
                .put("name", new JSONObject().put("name", user.name).put("changeAllowed", user.nameChangeAllowed))
                .put("avatarImage", new JSONObject().put("image", user.avatarImage))
                .put("qrCodeURL", imagesUrl() + "/qr/" + user.scid + ".png")
                .put("universalLink", baseUrl() + "/p?p=" + user.scid)
                .put("forcedOfflineStatus", user.forcedOfflineStatus)
                .put("blockIncomingFriendRequests", user.blockIncomingFriendRequests)
                .put("availableSystems", availableSystems())
                .put("connectedSystems", connectedSystems(user))
                .put("supportTier", 1)
                .put("identifier", new JSONObject().put("type", "EMAIL").put("value", user.email));
        if (user.elsaTo != null) {
            profile.put("elsaTo", user.elsaTo);
        }
        if (user.imageId != null) {
            profile.put("imageURL", new JSONObject().put("URL", user.imageUrl).put("imageId", user.imageId).put("changeAllowed", 0));
        }
        JSONArray friends = new JSONArray();
        int received = 0;
        for (Map.Entry<String, String> relation : user.relations.entrySet()) {
            if (relation.getValue().equals("FRIENDS")) {
                friends.put(friendEntry(user, usersByScid.get(relation.getKey())));
            } else if (relation.getValue().equals("REQUEST_RECEIVED")) {
                received++;
            }
        }
        return profile.put("friends", friends).put("incomingFriendRequestsCount", received);
    }

    /** profile.get of another player: the public profile, with the relationship the viewer stands in. */
    private JSONObject publicProfile(User viewer, User user) throws JSONException {
        return new JSONObject().put("scid", user.scid).put("name", user.name)
                .put("avatarImage", user.avatarImage).put("imageURL", user.imageUrl)
                .put("qrCodeURL", imagesUrl() + "/qr/" + user.scid + ".png")
                .put("universalLink", baseUrl() + "/p?p=" + user.scid)
                .put("relationship", relationship(viewer, user.scid))
                .put("blockIncomingFriendRequests", user.blockIncomingFriendRequests)
                .put("availableSystems", new JSONArray())
                .put("connectedSystems", connectedSystems(user));
    }

    /** The games this server knows: each system some account has logged in from. */
    private JSONArray availableSystems() throws JSONException {
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        for (User user : usersByScid.values()) {
            for (String application : user.applications) {
                names.add(application.split("-", 2)[0]);
            }
        }
        JSONArray systems = new JSONArray();
        for (String name : names) {
            systems.put(new JSONObject().put("system", name));
        }
        return systems;
    }

    private JSONArray connectedSystems(User user) throws JSONException {
        JSONArray systems = new JSONArray();
        for (String application : user.applications) {
            systems.put(connectedSystem(user, application));
        }
        return systems;
    }

    private static JSONObject connectedSystem(User user, String application) throws JSONException {
        return new JSONObject().put("system", application.split("-", 2)[0]).put("application", application)
                .put("name", application.split("-", 2)[0]).put("nickname", user.name).put("username", user.name)
                .put("level", 1).put("score", 0);
    }

    /** profiles.list / accounts.batchGetByAccountTokens entry. */
    private JSONObject sharedProfile(User user) throws JSONException {
        JSONArray applications = new JSONArray();
        for (String application : user.applications) {
            applications.put(connectedSystem(user, application));
        }
        return new JSONObject().put("scid", user.scid).put("name", user.name)
                .put("identifier", new JSONObject().put("value", user.email))
                .put("avatarImage", user.avatarImage).put("imageURL", user.imageUrl)
                .put("applications", applications);
    }

    private JSONObject relationship(User viewer, String other) throws JSONException {
        String status = viewer.relations.getOrDefault(other, "STRANGER");
        // Kept as FRIENDS here; the client's status names are STRANGER, FRIEND, REQUEST_SENT and REQUEST_RECEIVED.
        JSONObject relationship = new JSONObject().put("status", status.equals("FRIENDS") ? "FRIEND" : status);
        Long time = viewer.relationTimes.get(other);
        return time == null ? relationship : relationship.put("timestamp", time);
    }

    private JSONObject friendEntry(User viewer, User friend) throws JSONException {
        JSONArray systems = new JSONArray();
        for (String application : friend.applications) {
            systems.put(application.split("-", 2)[0]);
        }
        return new JSONObject().put("scid", friend.scid).put("name", friend.name)
                .put("avatarImage", friend.avatarImage).put("imageURL", friend.imageUrl)
                .put("relationship", relationship(viewer, friend.scid))
                .put("blockIncomingFriendRequests", friend.blockIncomingFriendRequests)
                .put("connectedSystems", systems);
    }

    private JSONObject imageStatus(String imageId) throws JSONException {
        return new JSONObject().put("imageId", imageId).put("processingStatus", "REVIEW_STATUS_YES")
                .put("actionStatus", "DONE").put("url", baseUrl() + "/images/" + imageId + ".jpg");
    }

    private String ownUpload(User caller, Map<String, String> p) {
        String imageId = required(p, "imageId");
        if (!caller.scid.equals(uploads.get(imageId))) {
            throw new Failure("image_not_found");
        }
        return imageId;
    }

    private JSONObject settings(User user) throws JSONException {
        JSONArray scopes = new JSONArray();
        for (Map.Entry<String, Boolean> consent : user.consents.entrySet()) {
            scopes.put(scope(consent.getKey(), consent.getValue()));
        }
        return new JSONObject().put("email_marketing_permission", user.marketing).put("marketing_scope_consents", scopes);
    }

    private static JSONObject scope(String id, boolean consent) throws JSONException {
        return new JSONObject().put("scope_id", id).put("scope_localized_name", id).put("scope_consent", consent);
    }

    /** The first unused, paid item of owner of the type for application. */
    private JSONObject usableItem(User owner, String application, String type) throws JSONException {
        for (JSONObject item : owner.items) {
            String status = item.getJSONObject("status").getString("status");
            if ((status.equals("IDLE") || status.equals("OWNED")) && item.getString("type").equals(type)
                    && item.getJSONArray("applications").toString().contains(JSONObject.quote(application))
                    && paidItems.contains(item.getString("id"))) {
                return item;
            }
        }
        throw new Failure("item_not_found");
    }

    /** owner's item itemId, in status when that is given. */
    private static JSONObject ownItem(User owner, String itemId, String status) throws JSONException {
        JSONObject item = ownItemOrNull(owner, itemId, status);
        if (item == null) {
            throw new Failure("item_not_found");
        }
        return item;
    }

    private static JSONObject ownItemOrNull(User owner, String itemId, String status) throws JSONException {
        for (JSONObject item : owner.items) {
            if (item.getString("id").equals(itemId) && (status == null || status.equals(item.getJSONObject("status").getString("status")))) {
                return item;
            }
        }
        return null;
    }

    // ---- friends ----

    private JSONObject friendRequest(User from, String toScid) throws JSONException {
        User to = usersByScid.get(toScid);
        if (to == null || to == from) {
            return new JSONObject().put("ok", false).put("error", "profile_not_found");
        }
        if (to.blockIncomingFriendRequests) {
            return new JSONObject().put("ok", false).put("error", "friend_requests_blocked");
        }
        if (from.relations.containsKey(toScid)) {
            return new JSONObject().put("ok", false).put("error", "already_requested");
        }
        relate(from, to, "REQUEST_SENT", "REQUEST_RECEIVED");
        push(to.scid, NotificationMessage.newBuilder().setFriendRequestCreated(FriendRequestCreated.newBuilder()
                .setRequesterAccount(socialAccount(from.scid)).setRequesterName(nonNull(from.name)).setRequesterImage(image(from))));
        return new JSONObject().put("ok", true).put("data", new JSONObject());
    }

    /** Accept, reject, cancel or remove: caller must stand in relation expected to the other account. */
    private JSONObject answerRequest(User caller, Map<String, String> p, String expected, boolean accept) throws JSONException {
        User other = usersByScid.get(String.valueOf(p.get("scid")));
        if (other == null || !expected.equals(caller.relations.get(other.scid))) {
            throw new Failure("friend_request_not_found");
        }
        if (accept) {
            relate(caller, other, "FRIENDS", "FRIENDS");
            push(other.scid, NotificationMessage.newBuilder().setFriendRequestAccepted(FriendRequestAccepted.newBuilder()
                    .setRequestee(Friend.newBuilder().setAccount(socialAccount(caller.scid)).setName(nonNull(caller.name)).setImage(image(caller)))));
        } else {
            caller.relations.remove(other.scid);
            other.relations.remove(caller.scid);
            NotificationMessage.Builder message = NotificationMessage.newBuilder();
            if (expected.equals("REQUEST_RECEIVED")) {
                message.setFriendRequestRejected(FriendRequestRejected.newBuilder().setRequesteeAccount(socialAccount(caller.scid)));
            } else if (expected.equals("REQUEST_SENT")) {
                message.setFriendRequestCancelled(FriendRequestCancelled.newBuilder().setRequesterAccount(socialAccount(caller.scid)));
            } else {
                message.setFriendRemoved(FriendRemoved.newBuilder().setRemovedAccount(socialAccount(caller.scid)));
            }
            push(other.scid, message);
        }
        return friendEntry(caller, other);
    }

    /** Records an invite to a friend and pushes it to the friend, with a link into the inviter's game that carries type and payload. */
    private void inviteToPlay(User from, User to, String type, String payload) throws JSONException {
        if (to == null || !"FRIENDS".equals(from.relations.get(to.scid))) {
            throw new Failure("friend_not_found");
        }
        invites.add(new JSONObject().put("inviter", from.scid).put("invitee", to.scid).put("type", type).put("payload", payload));
        String application = from.applications.isEmpty() ? "" : from.applications.get(0);
        String link = baseUrl() + "/play/" + application + "?type=" + java.net.URLEncoder.encode(type, java.nio.charset.StandardCharsets.UTF_8)
                + "&payload=" + java.net.URLEncoder.encode(payload, java.nio.charset.StandardCharsets.UTF_8);
        push(to.scid, NotificationMessage.newBuilder().setInviteToPlayReceived(InviteToPlayReceived.newBuilder()
                .setInviterApplication(application).setInviterAccount(socialAccount(from.scid)).setInviterName(nonNull(from.name))
                .setInviterImage(image(from)).setLink(link)
                .setMessageKey("ingame_invite_to_play_notification_message_" + type).setButtonKey("ingame_invite_to_play_notification_play_btn")));
    }

    private static void relate(User a, User b, String aSees, String bSees) {
        long now = System.currentTimeMillis();
        a.relations.put(b.scid, aSees);
        a.relationTimes.put(b.scid, now);
        b.relations.put(a.scid, bSees);
        b.relationTimes.put(a.scid, now);
    }

    // ---- websocket ----

    private MockResponse openSocket(String encodedToken) {
        ClientToken token;
        try {
            token = ClientToken.parseFrom(Base64.getUrlDecoder().decode(encodedToken == null ? "" : encodedToken));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
        if (token.getAppToken().isEmpty() || token.getPlatform() == Platform.UNRECOGNIZED) {
            return new MockResponse().setResponseCode(401);
        }
        final User user;
        synchronized (this) {
            user = token.getAccountToken().isEmpty() ? null : userForToken(token.getAccountToken());
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (user != null) {
                    synchronized (AccountServer.this) {
                        sockets.computeIfAbsent(user.scid, k -> new CopyOnWriteArrayList<>()).add(webSocket);
                        webSocket.send(okio.ByteString.of(ServerMessage.newBuilder().setPresence(presences(user)).build().toByteArray()));
                        presenceChanged(user);
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                closed(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                closed(webSocket);
            }

            private void closed(WebSocket webSocket) {
                if (user != null) {
                    synchronized (AccountServer.this) {
                        List<WebSocket> open = sockets.get(user.scid);
                        if (open != null && open.remove(webSocket)) {
                            presenceChanged(user);
                        }
                    }
                }
            }
        });
    }

    private void push(String scid, NotificationMessage.Builder message) {
        Timestamp now = now();
        send(scid, ServerMessage.newBuilder().setNotification(message.setIssuedAt(now).setNotBefore(now)
                .setExpiration(Timestamp.newBuilder().setSeconds(now.getSeconds() + 86400))).build());
    }

    /** Tells the friends of user that user went online or offline. */
    private void presenceChanged(User user) {
        for (Map.Entry<String, String> relation : user.relations.entrySet()) {
            if (relation.getValue().equals("FRIENDS")) {
                send(relation.getKey(), ServerMessage.newBuilder().setPresence(
                        PresenceMessage.newBuilder().addPresences(presence(user))).build());
            }
        }
    }

    private void send(String scid, ServerMessage message) {
        for (WebSocket socket : sockets.getOrDefault(scid, new ArrayList<>())) {
            socket.send(okio.ByteString.of(message.toByteArray()));
        }
    }

    private PresenceMessage presences(User viewer) {
        PresenceMessage.Builder message = PresenceMessage.newBuilder();
        if (viewer != null) {
            for (Map.Entry<String, String> relation : viewer.relations.entrySet()) {
                if (relation.getValue().equals("FRIENDS")) {
                    message.addPresences(presence(usersByScid.get(relation.getKey())));
                }
            }
        }
        return message.build();
    }

    /** One account's presence: online in each of its applications while it has an open websocket. */
    private Presence presence(User user) {
        boolean online = !user.forcedOfflineStatus && !sockets.getOrDefault(user.scid, new ArrayList<>()).isEmpty();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            out.writeMessage(1, socialAccount(user.scid));
            for (String application : user.applications) {
                ByteArrayOutputStream status = new ByteArrayOutputStream();
                CodedOutputStream statusOut = CodedOutputStream.newInstance(status);
                statusOut.writeInt64(1, System.nanoTime());
                statusOut.writeString(2, application);
                statusOut.writeEnum(3, (online ? PresenceProto.AppStatusCode.ONLINE : PresenceProto.AppStatusCode.OFFLINE).getNumber());
                statusOut.writeInt64(4, System.currentTimeMillis());
                statusOut.flush();
                out.writeByteArray(3, status.toByteArray());
            }
            out.flush();
            return Presence.parseFrom(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // The in-tree Account and IdImage classes have no public setters: they are read from their bytes.
    private static IdSocialAccount socialAccount(String scid) {
        try {
            ByteString account = ByteString.copyFrom(new byte[]{10}).concat(varintString(scid));
            return IdSocialAccount.newBuilder().setAccount(Account.parseFrom(account)).build();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private IdImage image(User user) {
        try {
            ByteString image = ByteString.copyFrom(new byte[]{10}).concat(varintString(nonNull(user.avatarImage)));
            if (user.imageUrl != null) {
                image = image.concat(ByteString.copyFrom(new byte[]{18})).concat(varintString(user.imageUrl));
            }
            return IdImage.parseFrom(image);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ByteString varintString(String value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeStringNoTag(value);
        out.flush();
        return ByteString.copyFrom(bytes.toByteArray());
    }

    private static Timestamp now() {
        long millis = System.currentTimeMillis();
        return Timestamp.newBuilder().setSeconds(millis / 1000).setNanos((int) (millis % 1000) * 1_000_000).build();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
