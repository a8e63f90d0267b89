package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Loads drawables and tints each with the tint list its hooks give for the resource id; one
 * shared instance, from c().
 */
public final class TintedDrawableLoader {

    /** Tint mode applied when a tint is given without one. */
    public static final PorterDuff.Mode f = PorterDuff.Mode.SRC_IN;

    private static TintedDrawableLoader instance;

    /** Gives the tint for a drawable resource, or null for none. */
    public interface b_2 {
        @Nullable
        ColorStateList c(@NonNull Context context, @DrawableRes int resId);
    }

    public b_2 e;

    public static synchronized TintedDrawableLoader c() {
        if (instance == null) {
            instance = new TintedDrawableLoader();
        }
        return instance;
    }

    /** Color filters come from appcompat's shared cache. */
    public static synchronized PorterDuffColorFilter g(int color, PorterDuff.Mode mode) {
        return ResourceManagerInternal.getPorterDuffColorFilter(color, mode);
    }

    public synchronized Drawable e(@NonNull Context context, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        ColorStateList tint = drawable != null && e != null ? e.c(context, resId) : null;
        if (tint != null) {
            // mutate keeps the tint off other users of the same drawable state
            drawable = drawable.mutate();
            drawable.setTintList(tint);
            drawable.setTintMode(f);
        }
        return drawable;
    }
}
