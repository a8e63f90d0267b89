/*
 * Runs on the view thread after Kakao.getFriends posts it, walking the loaded player list and, for
 * each Kakao friend, storing the profile in Kakao.friendProfiles and reporting its id, nickname
 * and thumbnail URL to the native receivedFriend.
 */
package com.sellerex.titan;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGPlayer;
import com.teltarix.KGResult;

import java.util.List;

public final class FriendsLoadedAction implements Runnable {
    public final KGResult result;

    public FriendsLoadedAction(KGResult result) {
        this.result = result;
    }

    @Override
    public void run() {
        List<KGPlayer> players = (List<KGPlayer>) result.getContent();
        for (KGPlayer player : players) {
            KGIdpProfile p = player.getIdpProfile();
            if (p.getIdpCode() == KGIdpProfile.KGIdpCode.Kakao) {
                KGKakaoProfile profile = (KGKakaoProfile) p;
                String id = profile.getPlayerId();
                String nick = profile.getNickname();
                String imageUrl = profile.getThumbnailImageUrl();
                if (null == imageUrl) {
                    imageUrl = "";
                }
                // A friend lacking an id or nickname is neither stored nor reported, so
                // inviteFriend will not find it; a missing thumbnail only becomes an empty string.
                if (id != null && nick != null) {
                    Kakao.friendProfiles.put(id, profile);
                    Kakao.receivedFriend(id, nick, imageUrl);
                }
            }
        }
    }
}
