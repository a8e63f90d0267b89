/*
 * Keeps the process-wide signed-in player in a volatile static, which KGSession and
 * KGSessionForCustomUI set after a successful user lookup and clear on logout.
 */
package com.teltarix;

import com.kakao.sdk.user.model.User;

/** The player signed in on this device; null while nobody is. */
public class KGLocalPlayer extends KGPlayer {
    private static volatile KGLocalPlayer currentPlayer;

    public KGLocalPlayer(String playerId, KGIdpProfile idpProfile) {
        super(playerId, idpProfile);
    }

    public static KGLocalPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    static void setCurrentPlayer(KGLocalPlayer player) {
        currentPlayer = player;
    }

    /**
     * The numeric user id becomes both player id and Kakao id as text: id 12345 gives "12345".
     * Nickname and thumbnail stay null when the account or its profile is missing, and uuid is
     * always null.
     */
    static KGLocalPlayer of(User user) {
        String playerId = String.valueOf(user.getId());
        String nickname = null;
        String thumbnail = null;
        if (user.getKakaoAccount() != null && user.getKakaoAccount().getProfile() != null) {
            nickname = user.getKakaoAccount().getProfile().getNickname();
            thumbnail = user.getKakaoAccount().getProfile().getThumbnailImageUrl();
        }
        return new KGLocalPlayer(playerId, new KGKakaoProfile(playerId, playerId, nickname, thumbnail, null));
    }
}
