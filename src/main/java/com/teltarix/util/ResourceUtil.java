package com.teltarix.util;

import android.content.Context;

public final class ResourceUtil {
    private ResourceUtil() {
    }

    /** The app's string resource of that name, or null if there is none. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
