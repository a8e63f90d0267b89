/*
 * Base for dialog fragments that fade their root view in on creation and out on dismissal.
 * onCreateDialog supplies a FragmentDialog whose back press calls animateDismiss, so back and
 * explicit dismissal share the same fade. dismissListener fires from onDismiss, and onDismissed
 * runs from onDestroyView.
 */
package dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.sellerex.id.R
import interpolators.Interpolators
import io.sentry.android.ndk.a_2

abstract class BaseDialogFragment : DialogFragment() {
    
    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FragmentDialog(this, requireActivity(), theme)
    }

    /**
     * Fades alpha to 0 over hideDuration, then dismisses allowing state loss; an exception thrown
     * by that dismissal is caught and ignored. The elvis branch runs only when there is no view,
     * because start() returns Unit, and then the dialog is dismissed at once.
     */
    open fun animateDismiss() {
        view?.animate()
        ?.setDuration(hideDuration)
        ?.setInterpolator(Interpolators.DECELERATE)
        ?.alpha(0f)
        ?.setListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        dismissAllowingStateLoss()
                    } catch (ignored: Exception) {
                    }
                }
            }
        )?.start()
        ?: dismiss()
        
    }

    open val hideDuration = 150L

    open fun onDismissed() {}

    private val showDuration = 300L

    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val window = dialog?.window
        // Translucent status is always cleared; fullscreen and not-touch-modal are added only when
        // a window exists and a_2.o on the activity returns true.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        if (window != null && activity?.let { a_2.o(it) } == true) {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            )
        }

        val view = view ?: return
        // Alpha is set to 0 first so the 300 ms fade-in starts from invisible; without a view the
        // method returns before animating.
        view.alpha = 0f
        view.animate()
        .run {
            setDuration(showDuration)
            setInterpolator(Interpolators.DECELERATE)
            alpha(1f)
        }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SupercellIdPopupDialogTheme)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke(this)
    }

    var dismissListener: ((BaseDialogFragment) -> Unit)? = null

    override fun onDestroyView() {
        super.onDestroyView()
        onDismissed()
    }
}
