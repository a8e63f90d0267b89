/*
 * Static pass-through helpers: one sets a menu item's icon tint mode, the other excludes an edit
 * field from autofill.
 */
package com.sellerex.id.view;

import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/** Helpers for framework calls on menu items and views. */
public final class ViewUtils {

    public static void applyIconTintMode(MenuItem item, PorterDuff.Mode tintMode) {
        item.setIconTintMode(tintMode);
    }

    /**
     * Uses NO, not NO_EXCLUDE_DESCENDANTS, so only this view itself is excluded.
     */
    public static void setNoAutofill(EditText v) {
        v.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }
}
