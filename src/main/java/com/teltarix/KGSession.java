/*
 * initSdk records the activity and initializes the Kakao SDK once, using the key from the app
 * manifest. start and the custom-UI login then fetch the user and set the current player.
 * isLoggedIn needs both a current player and a stored access token, while pause and resume only
 * flip a volatile flag and report success at once.
 */
package com.teltarix;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.TokenManager;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.user.UserApiClient;
import com.teltarix.core.CoreManager;

/** The game SDK's session: a signed-in player with a Kakao access token. */
public final class KGSession {
    /** The manifest meta-data that holds the app's Kakao key. */
    public static final String APP_KEY_META_DATA = "com.kakao.sdk.AppKey";

    private static volatile boolean paused;

    private KGSession() {
    }

    /** The activity becomes the SDK's current one; the Kakao SDK is set up once. */
    static void initSdk(Activity context) {
        // This runs before the initialized check, so every call, including repeats, updates the
        // activity that later requests such as promotion applies read from CoreManager.
        CoreManager.getInstance().setActivity(context);
        if (KakaoSdk.isInitialized()) {
            return;
        }
        // The key stays empty when the meta-data entry is absent or the package lookup throws, and
        // the SDK is initialized with it anyway.
        String appKey = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString(APP_KEY_META_DATA) != null) {
                appKey = info.metaData.getString(APP_KEY_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("KGSession", e.toString(), e);
        }
        KakaoSdk.init(context, appKey);
    }

    /** Starts the SDK and restores the player of a stored token, if any; success with or without one. */
    public static void start(Activity activity, final KGResultCallback<Void> callback) {
        initSdk(activity);
        // With no stored token, no player is restored, but the callback still gets success.
        if (!AuthApiClient.getInstance().hasToken()) {
            callback.onResult(KGResult.<Void>getSuccessResult(null));
            return;
        }
        UserApiClient.getInstance().me((user, error) -> {
            if (error != null) {
                callback.onResult(KGResult.getErrorResult(error));
            } else {
                // The current player is replaced only when the lookup succeeds; on an error the
                // previous value stays.
                KGLocalPlayer.setCurrentPlayer(KGLocalPlayer.of(user));
                callback.onResult(KGResult.<Void>getSuccessResult(null));
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    public static boolean isLoggedIn() {
        // A player set at login stays until logout, so this also checks that the token manager
        // still holds a token.
        return KGLocalPlayer.getCurrentPlayer() != null && getAccessToken() != null;
    }

    public static String getAccessToken() {
        return TokenManager.getInstance().getToken() == null ? null : TokenManager.getInstance().getToken().getAccessToken();
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void pause(Activity activity, KGResultCallback<Void> callback) {
        paused = true;
        callback.onResult(KGResult.<Void>getSuccessResult(null));
    }

    public static void resume(Activity activity, KGResultCallback<Void> callback) {
        paused = false;
        callback.onResult(KGResult.<Void>getSuccessResult(null));
    }
}
