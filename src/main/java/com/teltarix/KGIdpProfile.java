/*
 * Immutable record of the provider a player signed in with, the game's player id and the
 * provider's own user id, all fixed at construction.
 */
package com.teltarix;

/** A player's profile at the identity provider they signed in with. */
public class KGIdpProfile {
    /**
     * Kakao is the sole constant, so every profile names Kakao.
     */
    public enum KGIdpCode {
        Kakao
    }

    private final KGIdpCode idpCode;
    private final String playerId;
    private final String idpUserId;

    public KGIdpProfile(KGIdpCode idpCode, String playerId, String idpUserId) {
        this.idpCode = idpCode;
        this.playerId = playerId;
        this.idpUserId = idpUserId;
    }

    public KGIdpCode getIdpCode() {
        return idpCode;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getIdpUserId() {
        return idpUserId;
    }
}
