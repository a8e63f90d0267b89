/*
 * Bridges the Kakao game SDK to native code through static state and native callbacks.
 * setActivityAndRunner must run first: start, login, logout and hibernate hand the stored activity
 * to the SDK, and the login and friend-list callbacks post their results through the stored
 * runner. start resumes or reports an existing session, login signs in through KakaoTalk, and
 * getFriends fills friendProfiles, which inviteFriend needs to find the recipient. Results return
 * through the native methods, some posted via the runner and some called directly from SDK
 * callbacks.
 */
package com.sellerex.titan;

import android.app.Activity;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGKakaoAuthType;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGKakaoTalkMessage;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;

import java.util.HashMap;
import java.util.List;

public class Kakao {
    /**
     * Maps player id to Kakao profile; it is emptied on each successful friend load and refilled
     * by FriendsLoadedAction, and inviteFriend only sends to ids present here.
     */
    public static HashMap friendProfiles = new HashMap<String, KGKakaoProfile>();
    public static ActivityRunner runner = null;
    public static Activity activity = null;

    public static native void receivedFriend(String playerId, String nickname, String imageUrl);

    public static native void loginFailed(String description);

    public static native void loggedIn(String id_guid, String accessToken, String nickName, String profilePictureUrl);

    public static native void logoutResult(boolean status);

    public static native void inviteResult(boolean success, int errorCode, String friendId);

    public static void setActivityAndRunner(Activity context, ActivityRunner myRunner) {
        runner = myRunner;
        activity = context;
    }

    /**
     * Reads the current session; a null token or player id is reported through loginFailed instead
     * of loggedIn, and nickname and thumbnail default to empty strings for a non-Kakao profile or
     * null values.
     */
    public static void reportLoggedIn() {
        String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
        String accessToken = KGSession.getAccessToken();
        if (accessToken == null || playerId == null) {
            String errorMsg = "Kakao start logged in, but accesstoken (" + accessToken + ") or playerId (" + playerId + ") was null.";
            loginFailed(errorMsg) ;
            return;
        }

        KGIdpProfile p = KGLocalPlayer.getCurrentPlayer().getIdpProfile();
        String nick = "";
        String imageUrl = "";
        if (p.getIdpCode() == KGIdpProfile.KGIdpCode.Kakao) {
            KGKakaoProfile koProfile = ((KGKakaoProfile) p);
            nick = koProfile.getNickname();
            imageUrl = koProfile.getThumbnailImageUrl();
            if (null == nick) {
                nick = "";
            }
            if (null == imageUrl) {
                imageUrl = "";
            }
        }
        loggedIn(playerId, accessToken, nick, imageUrl);
    }

    /**
     * Unlike start, this callback posts every outcome through the runner instead of calling the
     * native methods directly.
     */
    public static void login() {
        KGKakaoAuthType koLoginType = KGKakaoAuthType.KakaoTalk;
        KGSessionForCustomUI.loginKakao(activity, koLoginType, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                    String accessToken = KGSession.getAccessToken();
                    if (accessToken == null || playerId == null) {
                        String errorMsg = "Kakao logged in, but accesstoken (" + accessToken + ") or playerId (" + playerId + ") was null.";
                        runner.runOnView(new LoginFailedAction(errorMsg));
                    } else {
                        KGIdpProfile p = KGLocalPlayer.getCurrentPlayer().getIdpProfile();
                        String nick = "";
                        String imageUrl = "";
                        // Here nickname and thumbnail keep whatever the profile returns, without
                        // the empty-string defaults applied in reportLoggedIn.
                        if (p.getIdpCode() == KGIdpProfile.KGIdpCode.Kakao) {
                            KGKakaoProfile koProfile = ((KGKakaoProfile) p);
                            nick = koProfile.getNickname();
                            imageUrl = koProfile.getThumbnailImageUrl();
                        }
                        runner.runOnView(new LoggedInAction(playerId, accessToken, nick, imageUrl));
                    }
                } else {
                    runner.runOnView(new LoginErrorAction(result));
                }
            }
        });
    }

    public static boolean isLoggedIn() {
        return KGSession.isLoggedIn();
    }

    /**
     * Returns at once when setActivityAndRunner has not run; an already open session is reported
     * straight away without calling KGSession.start.
     */
    public static void start() {
        if (runner == null) {
            return;
        }

        if (KGSession.isLoggedIn()) {
            reportLoggedIn();
            return;
        }

        KGSession.start(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    // A successful start that leaves no session logged in calls no native method
                    // at all.
                    if (KGSession.isLoggedIn()) {
                        reportLoggedIn();
                    }
                } else {
                    int ecode = result.getCode();
                    // Failures are reported with the SDK's description text, called directly from
                    // the SDK callback rather than through the runner.
                    loginFailed(result.getDescription());
                    switch (ecode) {
                        case 1001:
                        case 2001:
                        case 2004: {
                            result.getDescription();
                            break;
                        }
                        default: {
                            result.getDescription();
                            break;
                        }
                    }
                }
            }
        });
    }

    public static void logout() {
        KGSessionForCustomUI.logout(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                logoutResult(result.isSuccess());
            }
        });
    }

    /**
     * On failure nothing is reported and friendProfiles keeps its previous contents.
     */
    public static void getFriends() {
        KGPlayer.loadFriendPlayers(new KGResultCallback<List<KGPlayer>>() {
            @Override
            public void onResult(KGResult<List<KGPlayer>> result) {
                String resultDescr = result.getDescription();
                if (result.isSuccess()) {
                    // Cleared before FriendsLoadedAction is posted, so friends absent from the new
                    // list can no longer be invited.
                    friendProfiles.clear();
                    runner.runOnView(new FriendsLoadedAction(result));
                } else {
                    resultDescr = result.getDescription();
                }
            }
        });
    }

    /**
     * An id missing from friendProfiles returns without calling inviteResult, so the native side
     * gets no answer; getFriends must have loaded that friend first.
     */
    public static void inviteFriend(final String friendID, String senderName, String clickUrlParameter, String phrase) {
        if (!friendProfiles.containsKey(friendID)) {
            int pcount = friendProfiles.size();

            return;
        }

        KGKakaoProfile p = (KGKakaoProfile) friendProfiles.get(friendID);
        HashMap<String, String> executionParams = new HashMap<String, String>();
        // The sender name and click parameter reach the SDK as execution parameters under the keys
        // sender_name and deeplinkURL.
        executionParams.put("sender_name", senderName);
        executionParams.put("deeplinkURL", clickUrlParameter);

        KGKakaoTalkMessage.sendNewGameMessage(p, phrase, executionParams, new KGResultCallback<Boolean>() {
            @Override
            public void onResult(KGResult<Boolean> result) {
                if (!result.isSuccess()) {
                    String errorMsg = result.getDescription();
                }
                // Reports success, the SDK result code and the friend id for every message sent,
                // failed or not.
                inviteResult(result.isSuccess(), result.getCode(), friendID);
            }
        });
    }

    /**
     * true pauses the session and false resumes it; both callbacks ignore the result.
     */
    public static void hibernate(boolean state) {
        if (state) {
            KGSession.pause(activity, new KGResultCallback<Void>() {

                @Override
                public void onResult(KGResult<Void> result) {
                }
            });
        } else {
            KGSession.resume(activity, new KGResultCallback<Void>() {

                @Override
                public void onResult(KGResult<Void> result) {
                }
            });
        }
	}
}
