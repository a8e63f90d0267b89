/*
 * Adds Kakao display fields to the provider profile, and the constructor always passes Kakao as
 * the provider code.
 */
package com.teltarix;

/** A Kakao profile: nickname, thumbnail and the uuid that KakaoTalk messages are sent to. */
public class KGKakaoProfile extends KGIdpProfile {
    private final String nickname;
    private final String thumbnailImageUrl;
    /**
     * KGLocalPlayer.of leaves this null, while KGPlayer.loadFriendPlayers fills it from each
     * friend.
     */
    private final String uuid;

    public KGKakaoProfile(String playerId, String kakaoUserId, String nickname, String thumbnailImageUrl, String uuid) {
        // Both shown callers pass the same id text as player id and Kakao user id.
        super(KGIdpCode.Kakao, playerId, kakaoUserId);
        this.nickname = nickname;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.uuid = uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getUuid() {
        return uuid;
    }
}
