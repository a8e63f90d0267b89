package com.teltarix;

import android.app.Activity;

import com.kakao.sdk.user.UserApiClient;

/** Login and logout for games that draw their own login screen. */
public final class KGSessionForCustomUI {
    private KGSessionForCustomUI() {
    }

    /** Signs in through KakaoTalk and makes the signed-in user the current player. */
    public static void loginKakao(Activity activity, KGKakaoAuthType authType, final KGResultCallback<Void> callback) {
        KGSession.initSdk(activity);
        UserApiClient.getInstance().loginWithKakaoTalk(activity, (token, error) -> {
            if (error != null) {
                callback.onResult(KGResult.getErrorResult(error));
                return kotlin.Unit.INSTANCE;
            }
            UserApiClient.getInstance().me((user, meError) -> {
                if (meError != null) {
                    callback.onResult(KGResult.getErrorResult(meError));
                } else {
                    KGLocalPlayer.setCurrentPlayer(KGLocalPlayer.of(user));
                    callback.onResult(KGResult.<Void>getSuccessResult(null));
                }
                return kotlin.Unit.INSTANCE;
            });
            return kotlin.Unit.INSTANCE;
        });
    }

    /** Ends the session; the current player is gone whether or not the service knew the token. */
    public static void logout(Activity activity, final KGResultCallback<Void> callback) {
        UserApiClient.getInstance().logout(error -> {
            KGLocalPlayer.setCurrentPlayer(null);
            callback.onResult(error != null ? KGResult.getErrorResult(error) : KGResult.<Void>getSuccessResult(null));
            return kotlin.Unit.INSTANCE;
        });
    }
}
