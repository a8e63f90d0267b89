/*
 * Sets the circle radius on the Facebook exclamation mark's ConstraintLayout params to half the
 * Facebook icon's width, both found in the holder's container view; the view argument is not read.
 */
package app.ingame.friends

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.util.ItemAdapter
import bc.Lambda
import com.sellerex.id.R

internal class FbIconLayoutBinder(val holder: ItemAdapter.ViewHolder) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(view: View) {
        val fbExclamationMark: ImageView = holder.containerView.findViewById(R.id.fbExclamationMark)
        val fbIcon: ImageView = holder.containerView.findViewById(R.id.fbIcon)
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
