/*
 * A FrameLayout that clips its drawn children to the shape of a mask drawable. The mask is
 * rendered into a bitmap the size of the view. After the children draw, that bitmap is drawn with
 * DST_IN, so child pixels remain only where the mask has alpha. The mask comes either directly
 * through setMask or from an asset key loaded through the shared services. The bitmap is rebuilt
 * on setMask and on each non-empty size change, and the previous bitmap is recycled.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.asset.AssetLocation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

open class MaskedFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = false
        xfermode = null
    }

    private var maskBitmap: Bitmap? = null
    private var mask: Drawable? = null

    fun setMask(mask: Drawable?) {
        // Copies the drawable through its constant state, so the setBounds call below does not
        // move the caller's instance. Without a constant state, the mask becomes null and no
        // masking happens.
        this.mask = mask?.constantState?.newDrawable()

        // This returns null until the view has been measured; onSizeChanged builds the bitmap
        // later.
        val bitmap = createMaskBitmap(this.mask)

        val bitmapOld = maskBitmap
        if (bitmapOld != null && !bitmapOld.isRecycled) {
            bitmapOld.recycle()
        }
        maskBitmap = bitmap

        invalidate()
    }

    fun setMaskKey(key: String) {
        SupercellId.sharedServices.assets.loadAsset(
            key, MaskListener(WeakReference(this))
        )
    }

    private val maskXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    /**
     * Holds the layout weakly, so a pending asset load does not keep it alive. If the layout has
     * been collected, the loaded drawable is dropped.
     */
    private class MaskListener(private val reference: WeakReference<MaskedFrameLayout>) : (Drawable, AssetLocation) -> Unit {
        override fun invoke(drawable: Drawable, assetLocation: AssetLocation) {
            val layout = reference.get() ?: return

            layout.setMask(drawable)
        }
    }

    fun createMaskBitmap(mask: Drawable?): Bitmap? {
        if (mask == null || measuredWidth <= 0 || measuredHeight <= 0) return null

        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)

        mask.setBounds(0, 0, measuredWidth, measuredHeight)
        mask.draw(Canvas(bitmap))

        return bitmap
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        val bitmap = maskBitmap

        if (bitmap != null) {
            // DST_IN keeps the already drawn children only where the bitmap is non-transparent.
            // The xfermode is cleared again afterwards because the paint is shared.
            paint.xfermode = maskXfermode
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            paint.xfermode = null
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // At zero width or height, the existing bitmap is kept.
        if (w <= 0 || h <= 0) return

        val maskBitmap = createMaskBitmap(mask)
        val maskBitmapOld = this.maskBitmap

        if (maskBitmapOld != null && !maskBitmapOld.isRecycled) {
            maskBitmapOld.recycle()
        }

        this.maskBitmap = maskBitmap
    }

    init {
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.MaskedFrameLayout, defStyleAttr, 0
        )
        try {
            val maskKey = a.getString(R.styleable.MaskedFrameLayout_maskKey)
            if (maskKey != null) {
                setMaskKey(maskKey)
            }
        } finally {
            a.recycle()
        }
        // Gives the view its own offscreen layer, so the DST_IN blend acts only on this view's
        // pixels. It uses a hardware layer on API 28 and above, and a software layer below that.
        setLayerType(
            if (Build.VERSION.SDK_INT >= 28) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE, null
        )
    }
}
