/*
 * Puts plain text on the system clipboard as the primary clip, replacing what was there; the label
 * is the clip's user-visible description.
 */
package com.teltarix.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class InputUtil {
    private InputUtil() {
    }

    public static void setClipboardText(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
