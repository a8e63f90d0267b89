/*
 * Acts as a root container that records the system window insets and forwards them to registered
 * listeners, and keeps a layout change listener attached only while the view is in a window.
 * fitSystemWindows stores the latest insets and passes that same Rect object to every entry of
 * insetsListeners, in list order.
 */
package com.sellerex.id.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import runnables.LayoutRunnable

@SuppressLint("RestrictedApi")
class RootFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    val layoutChangeListener: View.OnLayoutChangeListener = RootLayoutChangeListener(this)
    val propagateSystemWindowInsets: Runnable = LayoutRunnable(this, 1)
    var systemWindowInsets: Rect = Rect()
        private set
    interface InsetsListener {
        fun onInsetsChanged(insets: Rect)
    }

    val insetsListeners = mutableListOf<InsetsListener>()

    override fun fitSystemWindows(insets: Rect): Boolean {
        systemWindowInsets = insets
        insetsListeners.forEach { listener ->
            listener.onInsetsChanged(systemWindowInsets)
        }
        // Returning false leaves the insets unconsumed, so the framework keeps dispatching them to
        // other views.
        return false
    }

    override fun onAttachedToWindow() {
        // Registered before super and removed after it, so the listener stays in place for the
        // whole attached period.
        addOnLayoutChangeListener(layoutChangeListener)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnLayoutChangeListener(layoutChangeListener)
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(event)
    }
}
