/*
 * Carries a successful login's player id, token, nickname and thumbnail URL from Kakao.login's SDK
 * callback to the runner, where run passes them unchanged to the native loggedIn.
 */
package com.sellerex.titan;

public final class LoggedInAction implements Runnable {
    public final String playerId;
    public final String accessToken;
    public final String nickname;
    public final String thumbnailUrl;


    public LoggedInAction(String playerId, String accessToken, String nickname, String thumbnailUrl) {
        this.playerId = playerId;
        this.accessToken = accessToken;
        this.nickname = nickname;
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void run() {
        Kakao.loggedIn(this.playerId, this.accessToken, this.nickname, this.thumbnailUrl);
    }
}
