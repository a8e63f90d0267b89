/*
 * Reads the current screen state from the context's resources: the orientation from the
 * configuration, and the width and height in pixels from the display metrics.
 */
package com.teltarix.util;

import android.content.Context;
import android.content.res.Configuration;

/** The current screen's size in pixels and orientation. */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static boolean isScreenPortrait(Context context) {
        // Any orientation other than portrait, including undefined, gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
