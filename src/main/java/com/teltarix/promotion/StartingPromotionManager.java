package com.teltarix.promotion;

import android.content.Context;

/** The promotions shown when the game starts. */
public final class StartingPromotionManager {

    private StartingPromotionManager() {
    }

    /** The text shown when applying a promotion failed with the given result code. */
    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case 1001:
                return "No network connection. Please try again.";
            case 2001:
                return "The server did not answer in time. Please try again.";
            default:
                return "The promotion could not be applied (" + code + "). Please try again later.";
        }
    }
}
