package dialogs

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.util.afterLaidOut
import app.ui.util.frameOnScreen
import app.ui.util.relayout
import com.sellerex.id.R
import interpolators.Interpolators

class InfoDialogFragment : BaseDialogFragment() {

    /**
     * The same 70 ms is the hideDuration and the length of the shrink animation.
     */
    private val animDuration: Long = 70
    private val clickToDismiss = true

    override val hideDuration: Long
        get() = animDuration

    override fun animateDismiss() {
        // After the base dismiss starts, the container shrinks to 0.7, the same scale the show
        // animation starts from.
        super.animateDismiss()
        view?.findViewById<FrameLayout>(R.id.dialogContainer)?.let { dialogContainer ->
            dialogContainer.animate()?.let { animator ->
                animator.setDuration(animDuration)?.let { animatorDuration ->
                    animatorDuration.setInterpolator(Interpolators.DECELERATE)?.let { animatorInterpolator ->
                        animatorInterpolator.scaleX(0.7f)
                        animatorInterpolator.scaleY(0.7f)
                    }
                }
                animator.start()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_info_dialog, container, false)

        if (arguments != null) {
            // getInt returns 0 when the layout key is missing from a non-null bundle.
            val layoutId = arguments!!.getInt(ARG_LAYOUT)
            val content = root.findViewById<FrameLayout>(R.id.info_dialog_content)
            inflater.inflate(layoutId, content, true)
        }

        return root
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {

        if (clickToDismiss) {
            // The whole root dismisses on tap, without a click sound.
            rootView.setSoundEffectsEnabled(false)
            rootView.setOnClickListener {
                animateDismiss()
            }
        }
        val autoDismissAfter = arguments?.let {
            // Auto-dismiss happens only when the key is present; newInstance omits it for a null
            // delay.
            if (it.containsKey(ARG_AUTO_DISMISS_DELAY)) {
                it.getLong(ARG_AUTO_DISMISS_DELAY)
            } else null
        }

        autoDismissAfter?.let { delay ->
            rootView.postDelayed(DelayedRunnable {
                animateDismiss()
            }, delay)
        }


        // Cache parameters from transition animation hints
        val oldRect = arguments?.getParcelable<Rect>(ARG_RECT) ?: Rect()
        // A missing side argument means false, which anchors to the end edge.
        val side = arguments?.getBoolean(ARG_SIDE) ?: false

        requireView().findViewById<FrameLayout>(R.id.dialogContainer)?.let { dialogContainer ->
            dialogContainer.setAlpha(0.0f) // Initially hidden, until we have a final position & size of the content
            dialogContainer.afterLaidOut { view ->
                // Details:
                // - extra padding on one horizontal side shifts the content so the tail
                //   points to the old position used as animation source.
                // - view.translationY moves view vertically but clamps it within the root bounds
                // - tail.translationY compensates for clamping to keep the tail pointing to the old position
                // - view.pivotX is set at the inner edge of the extra padding
                // - view.pivotY is always at half of the height
                // We want to achieve a final animation effect when info view expands from the oldRect position
                if (!isAdded) {
                    return@afterLaidOut

                }
                // Anchor the container to the left or right side, centered vertically
                (view.layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams_FrameLayout ->
                    layoutParams_FrameLayout.gravity =
                        Gravity.CENTER_VERTICAL or (if ((((view.layoutDirection == View.LAYOUT_DIRECTION_RTL) == !side))) Gravity.LEFT else Gravity.RIGHT)
                }

                // Only the tail matching the anchored side is visible.
                requireView().findViewById<ImageView>(R.id.dialogTailStart)?.let { dialogTailStart ->
                    dialogTailStart.visibility = if (side) View.VISIBLE else View.GONE
                }
                requireView().findViewById<ImageView>(R.id.dialogTail)?.let { dialogTail ->
                    dialogTail.visibility = if (!side) View.VISIBLE else View.GONE
                }
                // Make sure that gravity change is applied before measurement
                rootView.relayout()

                // Both frames are taken after the gravity relayout and before the extra padding is
                // added.
                val rootBounds = rootView.frameOnScreen
                val finalPosition = view.frameOnScreen
                // Calculate the balance between old position and the new one
                val oldRectFit = ((if (((view.layoutDirection == View.LAYOUT_DIRECTION_RTL) == !side)) oldRect.right - finalPosition.left else finalPosition.right - oldRect.left))
                // Add padding on the side facing the old position
                if ((((view.layoutDirection == View.LAYOUT_DIRECTION_RTL) == !side))) {

                    view.setPadding(
                        view.paddingLeft + oldRectFit,
                        view.paddingTop,
                        view.paddingRight,
                        view.paddingBottom)

                } else {

                    view.setPadding(
                        view.paddingLeft,
                        view.paddingTop,
                        view.paddingRight + oldRectFit,
                        view.paddingBottom)
                }

                // Apply the padding before setting the scale pivot
                rootView.relayout()

                // The pivot sits at the inner edge of that padding: 200 px from the left in the
                // example, or width minus oldRectFit from the right.
                view.pivotX =  if (((view.layoutDirection == View.LAYOUT_DIRECTION_RTL) == !side)) oldRectFit.toFloat() else (view.width - oldRectFit).toFloat()
                view.pivotY = view.height * 0.5f

                // Clamp the position to always make sure the info dialog is fully within the root bounds
                val relativeTop = oldRect.exactCenterY() - finalPosition.exactCenterY()
                var clampedTop = relativeTop

                val minimum = rootBounds.top - finalPosition.top
                val maximum = rootBounds.bottom - finalPosition.bottom
                if (relativeTop < minimum) {
                    clampedTop = minimum.toFloat()
                } else if (relativeTop > maximum) {
                    clampedTop = maximum.toFloat()
                }

                view.translationY = clampedTop

                // Compensate tail offset to real position of the old oldRect
                // (when oldRect is close to top or bottom of the screen, dialog cannot fit
                // and must be moved, clamping, but we need to keep a pointer to the real position)
                requireView().findViewById<ImageView>(R.id.dialogTail)?.let { dialogTail ->
                    val oldRectPoint =   relativeTop - view.translationY
                    // Moves the tail by the amount clamping removed: -400 - (-300) = -100, so it
                    // still points at the old center.
                    dialogTail.translationY = oldRectPoint
                }

                requireView().findViewById<ImageView>(R.id.dialogTailStart)?.let { dialogTailStart ->
                    val oldRectPoint =   relativeTop - view.translationY
                    dialogTailStart.translationY = oldRectPoint
                }

                // Spring the scale up from the old rect position
                view.scaleX = 0.7f
                view.scaleY = 0.7f

                SpringAnimation(view, DynamicAnimation.SCALE_X, 1F).apply {
                    spring.setDampingRatio(0.5f)
                    spring.setStiffness(600.0f)
                    start()
                }
                SpringAnimation(view, DynamicAnimation.SCALE_Y, 1F).apply {
                    spring.setDampingRatio(0.5f)
                    spring.setStiffness(600.0f)
                    start()
                }

                // Show
                view.setAlpha(1.0f)

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        const val DEFAULT_LAYOUT = 0
        private val ARG_RECT = "rect"
        private val ARG_LAYOUT = "layout"
        private val ARG_SIDE = "side"
        private val ARG_AUTO_DISMISS_DELAY = "autoDismissAfter"

        fun newInstance(
            rect: Rect,
            layout: Int,
            side: Boolean = false,
            autoDismissAfter: Long? = null
        ): InfoDialogFragment {
            val fragment = InfoDialogFragment()

            val args = fragment.arguments ?: Bundle()
            args.putParcelable(ARG_RECT, rect)
            args.putInt(ARG_LAYOUT, layout)
            args.putBoolean(ARG_SIDE, side)
            // Leaving the key out, rather than storing a value, is what disables auto-dismiss.
            autoDismissAfter?.let { delay ->
                args.putLong(ARG_AUTO_DISMISS_DELAY, delay)
            }

            fragment.setArguments(args)
            return fragment
        }
    }
}
