/*
 * Looks up the new-friend indicator and the friend image in the holder's container view and lets
 * AppUtils.scaleImageToWidth size the indicator against the image; the view argument is not read.
 */
package app.ingame.friends

import android.view.View
import android.widget.ImageView
import app.ui.util.ItemAdapter
import app.util2.AppUtils
import bc.Lambda
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R

internal class NewFriendIndicatorBinder(val holder: ItemAdapter.ViewHolder) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(view: View) {
        val newFriendIndicator: ImageView = holder.containerView.findViewById(R.id.newFriendIndicator)
        val friendImageView: ShapeableImageView = holder.containerView.findViewById(R.id.friendImageView)
        AppUtils.scaleImageToWidth(newFriendIndicator, friendImageView)
    }
}
