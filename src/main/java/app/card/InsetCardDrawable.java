/*
 * An InsetDrawable for card backgrounds and foregrounds that reports no minimum width or height
 * and no padding, so its insets only change where the wrapped drawable is drawn.
 */
package app.card;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public final class InsetCardDrawable extends InsetDrawable {
    public InsetCardDrawable(Drawable drawable, int insetLeft, int insetTop, int insetRight, int insetBottom) {
        super(drawable, insetLeft, insetTop, insetRight, insetBottom);
    }

    @Override
    public final int getMinimumHeight() {
        return -1;
    }

    @Override
    public final int getMinimumWidth() {
        return -1;
    }

    @Override
    public final boolean getPadding(Rect rect) {
        // Returning false reports that this drawable supplies no padding to the view that hosts
        // it.
        return false;
    }
}
