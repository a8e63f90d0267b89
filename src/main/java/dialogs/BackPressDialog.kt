/*
 * Dialog whose back press plays the cancel sound, then asks the owning region list fragment to
 * dismiss with its animation.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import app.sound.SoundPlayer
import com.sellerex.id.SupercellId

internal class BackPressDialog(private val owner: RegionListDialogFragment, context: Context, theme: Int) : Dialog(context, theme) {

    override fun onBackPressed() {
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.CANCEL_BUTTON_01)
        this.owner.dismissWithAnimation()
    }
}
