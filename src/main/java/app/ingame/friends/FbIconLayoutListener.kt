/*
 * Does the same radius adjustment as FbIconLayoutBinder but on the friend row's
 * friendFbExclamationMark and friendFbIcon, each time the view it is registered on reports a
 * layout change.
 */
package app.ingame.friends

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.util.ItemAdapter
import com.sellerex.id.R

internal class FbIconLayoutListener(val holder: ItemAdapter.ViewHolder) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
    ) {
        // Posting defers the work until the current layout pass has finished, so the icon width
        // read is the laid-out one and requestLayout is not called from inside that pass.
        view.post {
            val fbExclamationMark: ImageView = holder.containerView.findViewById(R.id.friendFbExclamationMark)
            val fbIcon: ImageView = holder.containerView.findViewById(R.id.friendFbIcon)
            // offset the exclamation mark by half of the icon's width
            val targetMargin = fbIcon.width / 2
            val layoutParams = fbExclamationMark.layoutParams as? ConstraintLayout.LayoutParams?
            if (layoutParams == null || targetMargin != layoutParams.circleRadius) {
                layoutParams?.circleRadius = targetMargin
                fbExclamationMark.layoutParams = layoutParams
                fbExclamationMark.parent.requestLayout()
            }
        }
    }
}
