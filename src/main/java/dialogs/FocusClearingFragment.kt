/*
 * Base fragment whose root view can take focus itself, so touching anywhere on the content clears
 * the activity's current focus and the root then requests focus.
 */
package dialogs

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import io.sentry.android.ndk.a_2

abstract class FocusClearingFragment : TabAwareFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as? ViewGroup)?.let { content ->
            content.isFocusable = true
            content.isFocusableInTouchMode = true
            // FOCUS_BEFORE_DESCENDANTS lets the root take focus ahead of its children, so no input
            // field gains focus on its own.
            content.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

            content.setOnTouchListener { view, motionEvent ->
                activity?.let {
                    a_2.n(it)
                }
                activity?.currentFocus?.let {
                    it.clearFocus()
                }
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs.
                false
            }

            // Posting defers requestFocus until the view is attached and laid out.
            content.post(FocusRequester(content))
        }

    }

    override fun onTabDeselected() {}

    open fun onReset() {}
    open fun getTitleResId(): Int? = null

    override fun onDestroyView() {
        super.onDestroyView()
        onTabDeselected()
    }

    class FocusRequester(private val group: ViewGroup) : Runnable {
        override fun run() {
            group.requestFocus()
        }
    }
}
