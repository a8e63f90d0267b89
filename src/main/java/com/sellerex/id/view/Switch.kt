/*
 * SwitchCompat with a fixed thumb drawable and a track that fades for 250 ms between a green
 * nine-patch when checked and a gray one otherwise. The constructor installs one internal
 * checked-change listener on the superclass. The overridden setter only stores the caller's
 * listener, and the internal listener forwards each event to it. After each measure, a private
 * superclass field is set to the measured width through reflection.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import app.backdrop.NinePatchFactory
import com.sellerex.id.R
import display.Density
import java.lang.reflect.Field
import app.ui.util.innerShadowLayerType

/**
 * Slightly enhanced switch with custom thumb and track drawables.
 */
class Switch : SwitchCompat {

    // Variables

    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    // Functions

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        androidx.appcompat.R.attr.switchStyle
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inactiveTrackColor = context.getColor(R.color.gray95)
        val activeTrackColor = context.getColor(R.color.accent_green)

        setLayerType(innerShadowLayerType(), null)

        // Customize thumb & track
        background = null
        // The plain background is removed just above, so only the thumb and the track are drawn.
        thumbDrawable = context.getDrawable(R.drawable.switch_thumb)

        trackDrawable = StateListDrawable().apply {
            setEnterFadeDuration(250)
            setExitFadeDuration(250)
            // StateListDrawable uses the first entry whose states match. The checked entry must
            // therefore come before the empty state set, which matches every state.
            addState(
                intArrayOf(android.R.attr.state_checked),
                NinePatchFactory.createNinePatch(
                    this@Switch.resources,
                    activeTrackColor,
                    0 * Density.scale,
                    1 * Density.scale,
                    1 * Density.scale,
                    16 * Density.scale
                )
            )
            addState(
                intArrayOf(),
                NinePatchFactory.createNinePatch(
                    this@Switch.resources,
                    inactiveTrackColor,
                    0 * Density.scale,
                    1 * Density.scale,
                    1 * Density.scale,
                    16 * Density.scale
                )
            )
        }

        // Route changes through an internal listener
        super.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Forward the event
                checkedChangeListener?.onCheckedChanged(buttonView, isChecked)
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Set SwitchCompat's private switch width field to the measured width
        try {
            // The field is looked up by name on every measure. If it is missing or inaccessible,
            // the stack trace is printed and the size measured by super stays as it is.
            val field: Field = SwitchCompat::class.java.getDeclaredField("D")
            field.isAccessible = true
            field.setInt(this, measuredWidth)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Passing null only clears the forwarded listener. The internal one stays installed on the
     * superclass, and callers cannot remove it through this setter.
     */
    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        checkedChangeListener = listener
    }
}
