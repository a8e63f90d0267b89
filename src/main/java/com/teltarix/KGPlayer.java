/*
 * Pairs a player id with a provider profile. It also loads the signed-in user's KakaoTalk friends
 * into such players and hands them back through an asynchronous callback.
 */
package com.teltarix;

import com.kakao.sdk.talk.TalkApiClient;
import com.kakao.sdk.talk.model.Friend;

import java.util.ArrayList;
import java.util.List;

/** A player of the game, known by the profile of their identity provider. The player id is the Kakao user id. */
public class KGPlayer {
    private final String playerId;
    private final KGIdpProfile idpProfile;

    public KGPlayer(String playerId, KGIdpProfile idpProfile) {
        this.playerId = playerId;
        this.idpProfile = idpProfile;
    }

    public String getPlayerId() {
        return playerId;
    }

    public KGIdpProfile getIdpProfile() {
        return idpProfile;
    }

    /** The signed-in player's KakaoTalk friends. */
    public static void loadFriendPlayers(final KGResultCallback<List<KGPlayer>> callback) {
        // The Kakao SDK calls back with either friends or an error, and each branch passes exactly
        // one result to the callback.
        TalkApiClient.getInstance().friends((friends, error) -> {
            if (error != null) {
                callback.onResult(KGResult.getErrorResult(error));
            } else {
                List<KGPlayer> players = new ArrayList<>();
                // Each friend's numeric id is turned into text and used as both player id and
                // Kakao user id. The friend's uuid is kept so KGKakaoTalkMessage can address that
                // friend.
                for (Friend friend : friends.getElements()) {
                    String playerId = String.valueOf(friend.getId());
                    players.add(new KGPlayer(playerId, new KGKakaoProfile(playerId, playerId, friend.getProfileNickname(),
                            friend.getProfileThumbnailImage(), friend.getUuid())));
                }
                callback.onResult(KGResult.getSuccessResult(players));
            }
            // The SDK's Kotlin callback needs a Unit return value.
            return kotlin.Unit.INSTANCE;
        });
    }
}
