/*
 * Landscape close-only header that tints its close button after layout. The button is resolved
 * through a lazily created id-to-view map that is cleared on destroy. ENTER scales it in via
 * onShowAnimated, exit always fades and shrinks it, and the tint is chosen from the layout
 * direction and a left inset.
 */
package dialogs

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import app.ui.util.afterLaidOut
import app.ui.util.scaleInDelayed
class LandscapeCloseNavigationFragment : HeaderFragment() {
    
    companion object {
        private val animatedViewIds = setOf(R.id.navigation_close_button)
    }
    
    private var viewCache: HashMap<Int, View?>? = null
    
    /**
     * Narrowed to ImageButton so imageTintList can be set without a cast.
     */
    override val closeButton: ImageButton?
        get() = findCachedView(R.id.navigation_close_button) as ImageButton?

    override fun onShowAnimated(view: View) {
        closeButton?.let { view ->
            view.scaleInDelayed(
                when {
                    a_2.q(resources) -> 500L
                    else -> 300L
                }
            )
        }
    }

    /**
     * Unlike the base, this runs regardless of a_2.q, fading and shrinking the button over 300 ms.
     */
    override fun animateCloseOut(view: View) {
        closeButton?.animate()?.run {
            alpha(0f)
            scaleX(0f)
            scaleY(0f)

            setDuration(300)
            setInterpolator(Interpolators.LINEAR_OUT)
            start()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_landscape_close, container, false)
    }

    private fun findCachedView(id: Int): View? {
        val viewCache = viewCache ?: hashMapOf<Int, View?>().also {
            this.viewCache = it
        }
        
        var view = viewCache[id]
        if (view == null) {
            // Returns null without a view; stored nulls fail the check, so misses are searched
            // again.
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listed before super.onViewCreated so code reached from it already sees the button.
        animatedViews = listOfNotNull<View>(
                closeButton
        )

        view.afterLaidOut {
            // Layout may finish after the fragment is removed; in that case nothing is tinted.
            if (!isAdded) return@afterLaidOut

            val closeButton = closeButton ?: return@afterLaidOut
            val color = when {
                
                // Black when the layout is right-to-left or when leftInset of the a_2.l result is
                // 0; white otherwise, including when that result is null.
                view.layoutDirection == View.LAYOUT_DIRECTION_RTL -> true
                else -> {
                    a_2.l(this)?.run { leftInset == 0 } ?: false
                }
            }.let { showDark ->

                when {
                    showDark -> R.color.black
                    else -> R.color.white
                }
            }
            
            val colorStateList = ColorStateList.valueOf(view.context.getColor(color))
            closeButton.imageTintList = colorStateList
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    
}
