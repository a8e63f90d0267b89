/*
 * Post-processes each inflated view through ViewPump, applying custom XML attributes after normal
 * inflation has produced the view. View attributes control system-window inset padding, touch
 * animation and audio feedback, and drop or inner shadows. ImageView attributes can name a path
 * icon built by PathIconDrawable.IconFactory. Each styled-attribute array is recycled in a finally
 * block, and the result is rebuilt around the same view.
 */
package app.ui.util

import android.widget.ImageView
import androidx.appcompat.widget.d
import app.backdrop.PathIconDrawable
import display.Density
import io.github.inflationx.viewpump.InflateResult as InflationResult
import io.github.inflationx.viewpump.Interceptor as Interceptor2
import io.github.inflationx.viewpump.Interceptor.Chain as InflationChain
import com.sellerex.id.R

class StyledViewFactory : Interceptor2 {
    override fun intercept(chain: InflationChain): InflationResult {
        val result = chain.proceed(chain.request())
        val view = result.view
        val ctx = result.context
        val attrs = result.attrs
        // With a zero default style attribute and resource, only the XML attributes and the theme
        // supply values.
        val styled = ctx.theme.obtainStyledAttributes(attrs, R.styleable.View, 0, 0)
        try {
            val insetSystemWindow = styled.getInteger(R.styleable.View_insetSystemWindow, 0)
            val forceInsetSystemWindow = styled.getBoolean(R.styleable.View_forceInsetSystemWindow, false)
            val insetSystemWindowUsingParent = styled.getResourceId(R.styleable.View_insetSystemWindowUsingParent, 0)
            val dropShadow = styled.getBoolean(R.styleable.View_dropShadow, false)
            val ds = styled.getColor(R.styleable.View_dropShadowColor, 0x14000000)
            // Shadow dimension defaults scale with density: at a scale of 2, the corner radius,
            // blur and offset default to 24, 16 and 6 pixels.
            val ds2 = styled.getDimension(R.styleable.View_dropShadowCornerRadius, 12 * Density.scale)
            val ds3 = styled.getDimension(R.styleable.View_dropShadowBlur, 8 * Density.scale)
            val ds4 = styled.getDimension(R.styleable.View_dropShadowDY, 3 * Density.scale)
            val innerShadow = styled.getBoolean(R.styleable.View_innerShadow, false)
            // An inset value of 0, the default, leaves inset padding off.
            if (insetSystemWindow != 0 && view != null) {
                view.setPaddingInsetUpdater(insetSystemWindow, insetSystemWindowUsingParent, forceInsetSystemWindow)
            }
            val audioEffect = styled.getInteger(R.styleable.View_audioEffect, -1)
            val animateOnPress = styled.getInteger(R.styleable.View_animateOnPress, -1)
            // -1 marks an attribute as unset. If either one is set, setTouchFeedback is called and
            // receives -1 for the other.
            if (animateOnPress >= 0 || audioEffect >= 0) {
                if (view != null) {
                    view.setTouchFeedback(animateOnPress, audioEffect)
                }
                if (audioEffect >= 0) {
                    if (view != null) {
                        // Whenever an audio effect is given, the view's own sound effects are
                        // turned off.
                        view.isSoundEffectsEnabled = false
                    }
                }
            }
            if (dropShadow && view != null) {
                // The shadow values are passed as color, blur, offset and corner radius, an order
                // that differs from how they were read.
                view.d(ds, ds3, ds4, ds2)
            }
            if (innerShadow && view != null) {
                view.setupBackgroundInnerShadow()
            }
        } finally {
            // Recycling in finally returns the array even when a setup call throws.
            styled.recycle()
        }
        if (view is ImageView) {
            val taStyle = ctx.theme.obtainStyledAttributes(attrs, R.styleable.ImageView, 0, 0)
            try {
                // A missing or unrecognized name gives null and leaves any drawable set by
                // inflation in place.
                val dr = when (taStyle.getString(R.styleable.ImageView_srcPathDrawable)) {
                    "arrow" -> PathIconDrawable.IconFactory.createArrow(ctx)
                    "cross" -> PathIconDrawable.IconFactory.createCross(ctx)
                    "add_friends_plus_sign" -> PathIconDrawable.IconFactory.createAddFriendsPlusSign(ctx)
                    "checkmarkcircle" -> PathIconDrawable.IconFactory.createCheckmarkCircle(ctx)
                    "checkmarkcircle_border" -> PathIconDrawable.IconFactory.createCheckmarkCircleBorder(ctx)
                    "back_arrow" -> PathIconDrawable.IconFactory.createBackArrow(ctx)
                    "cross_profile_selector" -> PathIconDrawable.IconFactory.createCrossProfileSelector(ctx)
                    "external_link" -> PathIconDrawable.IconFactory.createExternalLink(ctx)
                    "cancel_upload_icon" -> PathIconDrawable.IconFactory.createCancelUploadIcon(ctx)
                    "info_dialog_triangle" -> PathIconDrawable.IconFactory.createInfoDialogTriangle(ctx)
                    "info_dialog_triangle_top" -> PathIconDrawable.IconFactory.createInfoDialogTriangleTop(ctx)
                    "eye_icon" -> PathIconDrawable.IconFactory.createEyeIcon(ctx)
                    "camera_viewfinder" -> PathIconDrawable.IconFactory.createCameraViewfinder(ctx)
                    "info_button_i" -> PathIconDrawable.IconFactory.createInfoButton(ctx)
                    else -> null
                }
                if (dr != null) {
                    view.setImageDrawable(dr)
                }
            } finally {
                taStyle.recycle()
            }
        }
        val builder = result.toBuilder()
        // The view is the one inflation produced, with the changes above applied to it.
        return builder.view(view).build()
    }
}
