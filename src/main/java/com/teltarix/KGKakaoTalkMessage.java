package com.teltarix;

import com.kakao.sdk.talk.TalkApiClient;

import java.util.Collections;
import java.util.Map;

/** KakaoTalk messages from the player to a friend. */
public final class KGKakaoTalkMessage {
    private KGKakaoTalkMessage() {
    }

    /**
     * Sends the invitation phrase with its execution parameters to the friend's KakaoTalk. The
     * content is true when the friend received it.
     */
    public static void sendNewGameMessage(KGKakaoProfile friend, String phrase, Map<String, String> executionParams,
                                          final KGResultCallback<Boolean> callback) {
        TalkApiClient.getInstance().sendMessage(Collections.singletonList(friend.getUuid()), phrase, executionParams, (result, error) -> {
            if (error != null) {
                callback.onResult(KGResult.getErrorResult(error));
            } else if (result.getSuccessfulReceiverUuids().isEmpty()) {
                callback.onResult(KGResult.getResult(4000, "not sent: the receiver is not a friend"));
            } else {
                callback.onResult(KGResult.getSuccessResult(Boolean.TRUE));
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}
