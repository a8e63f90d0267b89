/*
 * Exposes the inset drawable through a settable field; reassigning it changes what getDrawable
 * returns, not what the inset draws.
 */
package com.sellerex.id.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable

class InsetDrawableWrapper(drawable: Drawable?, insetLeft: Int, insetTop: Int, insetRight: Int, insetBottom: Int) : InsetDrawable(drawable, insetLeft, insetTop, insetRight, insetBottom) {
    var wrappedDrawable: Drawable? = drawable

    override fun getDrawable() = wrappedDrawable
}
