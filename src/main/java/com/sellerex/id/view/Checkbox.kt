/*
 * A toggleable image button that shows a checkmark drawable and exposes its checked state through
 * Checkable, the drawable state, accessibility info and saved instance state. A click runs
 * performClick, then toggle, then setChecked, which calls updateChecked only when the value really
 * changes. updateChecked is the single place that writes the flag, drives the drawable's progress
 * and alpha, and optionally notifies. Construction and restore call it without animation or
 * notification. Any background is wrapped in an InsetDrawableWrapper built from the current
 * padding, and getBackground unwraps it again.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Checkable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import app.ui.util.setupBackgroundInnerShadow
import com.sellerex.id.R

class Checkbox : AppCompatImageButton, Checkable {

    companion object {
        /**
         * Merged into the drawable state while checked, so state-list backgrounds and tints can
         * react to the checked state.
         */
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    /**
     * The single image drawable; updateChecked mutates its state and stores the running animator
     * on it.
     */
    private val drawable: CheckmarkDrawable
    private var checked = false
    /**
     * Invoked only by notifying updates, which come from setChecked, and never during construction
     * or restore.
     */
    var onCheckedChangeListener: ((Boolean) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : this(
            context,
            attrs,
            androidx.appcompat.R.attr.imageButtonStyle
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        drawable = CheckmarkDrawable(context)

        androidx.core.view.ViewCompat.setAccessibilityDelegate(
                this,
                object : androidx.core.view.AccessibilityDelegateCompat() {
                    override fun onPopulateAccessibilityEvent(
                            host: View,
                            event: android.view.accessibility.AccessibilityEvent
                    ) {
                        super.onPopulateAccessibilityEvent(host, event)
                        event.isChecked = checked
                    }

                    override fun onInitializeAccessibilityNodeInfo(
                            host: View,
                            info: androidx.core.view.accessibility.AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        info.isCheckable = true
                        info.isChecked = checked
                    }
                }
        )

        setImageDrawable(drawable)
        setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        setBackgroundResource(R.color.gray95)

        // Syncs the drawable to the initial unchecked state without animation or callbacks; no
        // listener can be attached yet at this point.
        updateChecked(checked = checked, animated = false, notify = false)

        setupBackgroundInnerShadow()
    }

    private fun updateChecked(checked: Boolean, animated: Boolean, notify: Boolean) {
        this.checked = checked

        // Stops any running animation first, so a fast re-toggle cannot leave an old animator
        // writing progress or alpha after the new state is applied.
        drawable.animator?.cancel()
        drawable.animator = null

        drawable.stateEnabled = checked

        if (animated) {
            if (checked) {
                // When checking, alpha jumps to full and progress then animates from 0 to 1 over
                // 250 ms.
                drawable.animatedAlpha = 255
                drawable.updatePaintColor()

                val progressAnimator = ValueAnimator.ofFloat(0f, 1f)
                progressAnimator.duration = 250
                progressAnimator.addUpdateListener(CheckmarkProgressListener(drawable))
                progressAnimator.start()
                drawable.animator = progressAnimator
            } else {
                // The fade starts from the current alpha, so unchecking halfway through an earlier
                // fade continues from that value instead of from 255.
                val alphaAnimator = ValueAnimator.ofInt(drawable.animatedAlpha, 0)
                alphaAnimator.duration = 200
                alphaAnimator.addUpdateListener(CheckmarkAlphaListener(drawable))
                alphaAnimator.start()
                drawable.animator = alphaAnimator
            }
        } else {
            // Without animation the drawable jumps to its end state: full progress, with alpha 255
            // when checked and 0 when unchecked.
            drawable.setProgress(1f)
            drawable.animatedAlpha = if (drawable.stateEnabled) 255 else 0
            drawable.updatePaintColor()
            drawable.invalidateSelf()
        }

        // Rebuilds the state through onCreateDrawableState, which adds or drops state_checked.
        refreshDrawableState()

        if (notify) {
            onCheckedChangeListener?.invoke(checked)
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        }
    }

    /**
     * Hands back the drawable passed to setBackgroundDrawable rather than the inset wrapper around
     * it.
     */
    override fun getBackground(): Drawable {
        val background = super.getBackground()
        return (background as? InsetDrawableWrapper)?.wrappedDrawable ?: background
    }

    override fun isChecked() = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (checked) {
            // Asks super for one extra slot so that CHECKED_STATE_SET fits when merged.
            View.mergeDrawableStates(
                    super.onCreateDrawableState(extraSpace + 1),
                    CHECKED_STATE_SET
            )
        } else {
            super.onCreateDrawableState(extraSpace)
        }
    }

    override fun onRestoreInstanceState(parcelable: Parcelable) {
        // Expects the Bundle built by onSaveInstanceState and applies its checked flag silently,
        // with no animation and no listener call.
        val bundle = parcelable as Bundle
        updateChecked(checked = bundle.getBoolean("checked"), animated = false, notify = false)
        super.onRestoreInstanceState(bundle.getParcelable("super_state"))
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()

        return Bundle().apply {
            putBoolean("checked", checked)
            putParcelable("super_state", superState)
        }
    }

    /**
     * Toggles before super.performClick, so click listeners already see the new checked state.
     */
    override fun performClick(): Boolean {
        toggle()
        return super.performClick()
    }

    /**
     * The inset is taken from the padding at call time, so padding changed later does not move the
     * background.
     */
    override fun setBackgroundDrawable(drawable: Drawable?) {
        super.setBackgroundDrawable(
                InsetDrawableWrapper(
                        drawable,
                        paddingLeft,
                        paddingTop,
                        paddingRight,
                        paddingBottom
                )
        )
    }

    override fun setChecked(checked: Boolean) {
        // Calls with the current value are ignored, so the listener fires only on real changes.
        if (this.checked != checked) {
            updateChecked(checked = checked, animated = true, notify = true)
        }
    }

    override fun toggle() {
        isChecked = !checked
    }
}
