/*
 * Handles a tap on an avatar image row: it updates the adapter's selectedPosition itself, rebinds
 * the old and new rows, reports the image and a slide direction through onImageSelected, and plays
 * the button sound.
 */
package profileimage

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.view.AvatarEditView.SlideDirection
import app.sound.SoundPlayer

class AvatarImageClickListener (
    private val holder : AvatarImageAdapter.AvatarImageViewHolder,
    private val image  : String,
    private val adapter : AvatarImageAdapter
) : View.OnClickListener
{
    override fun onClick (view : View?)
    {
        val oldSelectedPosition = adapter.selectedPosition
        val newSelectedPosition = holder.adapterPosition

        val oldSelectedPosition2 = adapter.selectedPosition
        adapter.selectedPosition = newSelectedPosition
        // The old row is notified only if one was selected. Tapping the selected row again rebinds
        // it and restarts its bounce.
        if (oldSelectedPosition2 >= 0) adapter.notifyItemRangeChanged(oldSelectedPosition2, 1)
        adapter.notifyItemRangeChanged(newSelectedPosition, 1)

        adapter.onImageSelected(
            image,
            when {
                // In a left-to-right layout, old 3 and new 1 give FROM_LEFT, and old 1 and new 3
                // give FROM_RIGHT. RTL reverses both, and having no earlier selection or tapping
                // the same row gives NONE.
                oldSelectedPosition != newSelectedPosition &&
                oldSelectedPosition >= 0 -> {
                    val isSelectedRight  = oldSelectedPosition > newSelectedPosition
                    val isDirectionRight = isSelectedRight == SupercellId.sharedServices.localization.isRTL

                    if (isDirectionRight) SlideDirection.FROM_RIGHT
                    else SlideDirection.FROM_LEFT
                }
                else -> {
                    SlideDirection.NONE
                }
            }
        )
        SupercellId.sharedServices.sounds.play(SoundPlayer.SoundEffect.BUTTON_01)
    }

}
