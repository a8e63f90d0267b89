package com.teltarix;

/** How a Kakao login signs in: through the KakaoTalk app on the device. */
public enum KGKakaoAuthType {
    KakaoTalk
}
