/*
 * Lays out a single child turned a quarter turn. The child is measured with the width and height
 * specs swapped, this view takes the child's swapped size, and the child is centered. Drawing is
 * rotated about the view's center by 270° or, for right-to-left layout, by 90°. Only child 0 is
 * measured and laid out.
 */
package com.sellerex.id.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat

@SuppressLint("RestrictedApi")
class RotatedLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {
    init {
        setWillNotDraw(false)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        getChildAt(0)?.also { child ->
            val childLeft = (width - child.measuredWidth)/2
            val childTop = (height - child.measuredHeight)/2
            child.layout(childLeft, childTop, childLeft+child.measuredWidth, childTop+child.measuredHeight)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(when (ViewCompat.getLayoutDirection(this)) {
            View.LAYOUT_DIRECTION_RTL -> 90f
            else -> 270f
        }, width.toFloat()/2f, height.toFloat()/2f)

        super.dispatchDraw(canvas)

        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no child, ViewGroup's default measuring applies.
        getChildAt(0)?.also { child ->
            measureChild(child, heightMeasureSpec, widthMeasureSpec)

            setMeasuredDimension(
                resolveSize(child.measuredHeight, widthMeasureSpec),
                resolveSize(child.measuredWidth, heightMeasureSpec)
            )
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
