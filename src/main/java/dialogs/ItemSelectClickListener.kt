/*
 * Row click handler in the region list: it plays a button sound, finds the clicked row's item in
 * the adapter, reports its region code to the fragment's listener, then dismisses with animation.
 */
package dialogs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.sound.SoundPlayer
import com.sellerex.id.R
import com.sellerex.id.SupercellId

internal class ItemSelectClickListener(private val owner: RegionListDialogFragment.RegionViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
        // With no listener set, the click returns early and the dialog stays open.
        val listener = this.owner.fragment.listener ?: return
        val recyclerView = this.owner.fragment.requireView().findViewById<RecyclerView>(R.id.list)

        val regionListAdapter = recyclerView.adapter as? RegionListDialogFragment.RegionListAdapter
        val itemAt = regionListAdapter?.getItem(this.owner.adapterPosition)
        // A row that is not a region item reports nothing but still dismisses the dialog.
        val regionItem = itemAt as? RegionListDialogFragment.RegionListItem.RegionItem
        regionItem?.let { region ->
            listener.onRegionSelected(region.region.code)
        }

        this.owner.fragment.dismissWithAnimation()
    }
}
