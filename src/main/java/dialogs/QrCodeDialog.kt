/*
 * Dialog that shows a QR code image under a title, opening with a springy scale-up and closing
 * with a short scale-down. onViewCreated reads qrCodeUrl, account and name from the arguments,
 * fills the title, passes the loaded bitmap with this dialog and QrBitmapSetter to a_2.K, and
 * launches the springs. QrBitmapSetter puts a bitmap into the QR image view. Views are found
 * through an id-to-view cache that is cleared on dismissal and on view destruction. A tap anywhere
 * on the root view dismisses the dialog.
 */
package dialogs

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.ui.util.CompoundDrawableUtil
import app.ui.util.ImageLoader
import com.sellerex.id.R
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import display.Density
import display.formatScid
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import kotlin.math.roundToInt

class QrCodeDialog : BaseDialogFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    var viewCache: HashMap<Int, View?>? = null

    /**
     * Used both for the dismiss scale animation and as hideDuration, so the two stay in step.
     */
    val animationDuration = 70L

    val isClickable = true

    override val hideDuration: Long
        get() = animationDuration

    override fun onDismissed() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onDismissed()
    }

    fun findViewCached(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cachedView = cache[id]
        if (cachedView == null) {
            val root = view ?: return null
            cachedView = root.findViewById<View>(id)
            cache[id] = cachedView
        }
        return cachedView
    }

    override fun animateDismiss() {
        super.animateDismiss()
        // Returns without animating when there is no view or container; super.animateDismiss has
        // already run by then.
        val dialogContainer = findViewCached(R.id.dialogContainer) as FrameLayout? ?: return
        val animator = dialogContainer.animate() ?: return
        animator.duration = animationDuration
        animator.interpolator = Interpolators.EASE_IN_OUT
        animator.scaleX(0.7f)
        animator.scaleY(0.7f)
        animator.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_qr_code_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (isClickable) {
            view.setOnClickListener { animateDismiss() }
        }

        val qrCodeUrl = arguments?.getString("qrCodeUrl")
        val account = arguments?.getParcelable<IdSocialAccount>("account")
        val name = arguments?.getString("name")

        val title = findViewCached(R.id.qr_code_title) as WidthAdjustingMultilineTextView?

        title?.let {
            // The icon bounds scale with density: at density 2 the rectangle is 50 by 46 pixels.
            CompoundDrawableUtil.loadCompoundDrawable(
                it,
                "AccountIcon.png",
                Rect(0, 0, (25 * Density.density).roundToInt(), (23 * Density.density).roundToInt())
            )
        }

        // Title fallback order: the name, then the formatted scid, then the app account name.
        title?.setText(
            name ?:
            account?.scid?.let { formatScid(it) } ?:
            account?.appAccount?.account
        )

        // Gray whenever no name was given, even if a scid or an account supplied the text.
        title?.setTextColor(
            view.context.getColor(
                if (name == null) R.color.gray40
                else R.color.black
            )
        )

        qrCodeUrl?.let { url ->
            ImageLoader.loadBitmap(url)?.let { a_2.K(it, this, QrBitmapSetter) }
        }

        val dialogContainer = findViewCached(R.id.dialogContainer) as FrameLayout
        // Starting at 0.8 lets the springs grow the container to full size; a damping ratio of 0.3
        // makes them overshoot and bounce before settling.
        dialogContainer.scaleX = 0.8f
        dialogContainer.scaleY = 0.8f

        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_X, 1f).apply {
            spring.setDampingRatio(0.3f)
            spring.setStiffness(400f)
            start()
        }

        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_Y, 1f).apply {
            spring.setDampingRatio(0.3f)
            spring.setStiffness(400f)
            start()
        }
    }

    object QrBitmapSetter : ((QrCodeDialog, Bitmap) -> Unit) {
        override fun invoke(receiver: QrCodeDialog, bitmap: Bitmap) {
            // Returns without effect when the dialog has no view.
            val qrCodeView = receiver.findViewCached(R.id.qr_code_view) as ImageView? ?: return
            qrCodeView.setImageBitmap(bitmap)
        }
    }
}
