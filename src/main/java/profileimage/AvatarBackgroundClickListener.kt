/*
 * Handles a tap on a background swatch: it moves the adapter's selection to the tapped row,
 * reports the background with a slide direction through onBackgroundSelected, then plays the
 * button sound.
 */
package profileimage

import android.view.View
import app.ui.util.AvatarBackground
import com.sellerex.id.SupercellId
import com.sellerex.id.view.AvatarEditView.SlideDirection
import app.sound.SoundPlayer

class AvatarBackgroundClickListener (
    private val holder     : AvatarBackgroundAdapter.AvatarBackgroundViewHolder,
    private val background : AvatarBackground,
    private val adapter    : AvatarBackgroundAdapter
) : View.OnClickListener
{
    override fun onClick(view : View?)
    {
        val oldSelectedPosition = adapter.selectedPosition
        adapter.setSelectedPosition(holder.adapterPosition)
        val newSelectedPosition = adapter.selectedPosition
        adapter.onBackgroundSelected(
            background,
            when {
                // A direction is set only when an earlier selection existed and changed. In a
                // left-to-right layout, old 3 and new 1 give FROM_LEFT, and old 1 and new 3 give
                // FROM_RIGHT. RTL swaps the two, and any other case gives NONE.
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
