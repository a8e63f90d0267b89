/*
 * Draws a nine-patch shadow behind a content drawable, placing the shadow at the content bounds
 * grown by four per-side offsets. Bounds changes go to the content, and the shadow rectangle is
 * recomputed from the content's bounds both then and on each draw. Invalidation and scheduling
 * from the content are forwarded to this drawable's own callback, and state changes go only to the
 * content. A ShadowState copies the offsets and clones each child that has a constant state, so
 * every drawable built from it gets its own children.
 */
package app.backdrop

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable

class ShadowDrawable : Drawable, Drawable.Callback {

    private val state: ShadowState
    /**
     * The offsets are also kept in ShadowState, so a drawable built from a ConstantState gets the
     * same values.
     */
    private var bottomOffset = INITIAL_VALUE
    private var topOffset = INITIAL_VALUE
    private var rightOffset = INITIAL_VALUE
    private var leftOffset = INITIAL_VALUE

    /**
     * Used by ShadowState.newDrawable; the copied state carries the cloned children, and this
     * drawable reads its offsets back out of it.
     */
    constructor(state: ShadowState) {
        this.state = ShadowState(state)
        this.leftOffset = this.state.leftOffset
        this.rightOffset = this.state.rightOffset
        this.topOffset = this.state.topOffset
        this.bottomOffset = this.state.bottomOffset
    }

    constructor(
            contentDrawable: Drawable,
            shadowDrawable: NinePatchDrawable,
            leftOffset: Int,
            rightOffset: Int,
            topOffset: Int,
            bottomOffset: Int
    ) {
        this.leftOffset = leftOffset
        this.rightOffset = rightOffset
        this.topOffset = topOffset
        this.bottomOffset = bottomOffset
        state = ShadowState(null)
        state.contentDrawable = contentDrawable
        state.shadowDrawable = shadowDrawable
        state.leftOffset = leftOffset
        state.rightOffset = rightOffset
        state.topOffset = topOffset
        state.bottomOffset = bottomOffset
        // With null bounds the content keeps its current bounds, and only the shadow rectangle is
        // recomputed around them.
        onBoundsChange(null)
        // Content invalidation requests come back through invalidateDrawable and reach the host as
        // requests for this drawable.
        contentDrawable.callback = this
    }

    override fun draw(canvas: Canvas) {
        // Recomputed on every draw so the shadow follows bounds set directly on the child; content
        // at (10, 10, 110, 60) with all offsets 4 gives a shadow at (6, 6, 114, 64).
        if (state.contentDrawable?.bounds != null && state.shadowDrawable != null) {
            state.shadowDrawable?.bounds =
                    Rect(
                            state.contentDrawable!!.bounds.left - leftOffset,
                            state.contentDrawable!!.bounds.top - topOffset,
                            state.contentDrawable!!.bounds.right + rightOffset,
                            state.contentDrawable!!.bounds.bottom + bottomOffset
                    )
        }
        // The shadow is drawn first so the content paints over it.
        state.shadowDrawable?.draw(canvas)
        state.contentDrawable?.draw(canvas)
    }

    override fun getChangingConfigurations(): Int {
        var changingConfigurations: Int = super.getChangingConfigurations()
        changingConfigurations = changingConfigurations or state.changingConfigs
        val contentDrawable: Drawable? = state.contentDrawable
        changingConfigurations =
                changingConfigurations or (contentDrawable?.changingConfigurations ?: 0)
        val shadowDrawable: Drawable? = state.shadowDrawable
        changingConfigurations =
                changingConfigurations or (shadowDrawable?.changingConfigurations ?: 0)
        return changingConfigurations
    }

    override fun getConstantState(): ConstantState? {
        // The check runs once per state and looks only at the content, so a shadow without a
        // constant state does not prevent sharing.
        if (!state.checked) {
            state.hasConstantState = state.contentDrawable?.constantState != null
            state.checked = true
        }
        return if (state.hasConstantState) {
            // Stores the current changing configurations so the shared state reports them through
            // its own getter.
            state.changingConfigs = changingConfigurations
            state
        } else null
    }

    override fun getOpacity(): Int {
        // Reported as translucent whatever the children's own opacity.
        return PixelFormat.TRANSLUCENT
    }

    override fun invalidateDrawable(dr: Drawable) {
        if (callback != null) {
            callback?.invalidateDrawable(this)
        }
    }

    override fun isStateful(): Boolean {
        return state.contentDrawable?.isStateful ?: false
    }

    override fun onBoundsChange(bounds: Rect?) {
        // Null bounds, as passed from the constructor, leave the content's bounds unchanged.
        if (bounds != null && state.contentDrawable != null) {
            state.contentDrawable?.bounds = bounds
        }

        if (state.contentDrawable?.bounds != null && state.shadowDrawable != null) {
            state.shadowDrawable?.bounds =
                    Rect(
                            state.contentDrawable!!.bounds.left - leftOffset,
                            state.contentDrawable!!.bounds.top - topOffset,
                            state.contentDrawable!!.bounds.right + rightOffset,
                            state.contentDrawable!!.bounds.bottom + bottomOffset
                    )
        }
    }

    override fun onStateChange(state: IntArray?): Boolean {
        var isStateful = false
        if (state != null) {
            // Returns the content's own result of setState, or false when there is no content or
            // the state array is null.
            this.state.contentDrawable?.setState(state)?.let {
                isStateful = it
            }
        }
        return isStateful
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        // Scheduling is re-addressed to this drawable, so the host treats it as the owner of the
        // runnable.
        callback?.scheduleDrawable(this, what, `when`)
    }

    override fun setAlpha(alpha: Int) {
        // Leave empty
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Leave empty
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        callback?.unscheduleDrawable(this, what)
    }

    /**
     * Inner class, so the callback set in init is the ShadowDrawable whose constructor created
     * this state.
     */
    inner class ShadowState constructor(state: ShadowState?) : ConstantState() {

        var contentDrawable: Drawable? = null
        var shadowDrawable: Drawable? = null
        var changingConfigs = 0
        var hasConstantState = false
        var checked = false
        var leftOffset = INITIAL_VALUE
        var rightOffset = INITIAL_VALUE
        var topOffset = INITIAL_VALUE
        var bottomOffset = INITIAL_VALUE

        init {
            if (state != null) {
                // Children without a constant state are not copied and stay null in the new state.
                contentDrawable = state.contentDrawable?.constantState?.newDrawable(null)
                shadowDrawable = state.shadowDrawable?.constantState?.newDrawable()
                leftOffset = state.leftOffset
                rightOffset = state.rightOffset
                topOffset = state.topOffset
                bottomOffset = state.bottomOffset
                contentDrawable?.callback = this@ShadowDrawable
            }
        }

        override fun getChangingConfigurations(): Int {
            return changingConfigs
        }

        /**
         * Each call returns a drawable that copies this state again, so drawables made from one
         * state do not share children.
         */
        override fun newDrawable(): Drawable {
            return ShadowDrawable(this)
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
