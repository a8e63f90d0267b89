/*
 * After the row is laid out, it looks up the online indicator and profile image in the held view
 * holder and scales the indicator relative to the profile image's width.
 */
package app.valvolor

import android.view.View
import android.widget.ImageView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import app.ui.util.ItemAdapter
import app.util2.AppUtils

class IndicatorAlignmentLambda(private val containerHolder: ItemAdapter.ViewHolder) : (View) -> Unit {
    override fun invoke(view: View) {
        val indicatorImage = containerHolder.containerView.findViewById<ImageView>(R.id.onlineStatusIndicator)
        val profileImage = containerHolder.containerView.findViewById<ShapeableImageView>(R.id.friendImageView)
        AppUtils.scaleImageToWidth(indicatorImage, profileImage)
    }
}
