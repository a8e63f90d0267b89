/*
 * Callback that shows the activity's panel and dimmer, then has the activity recompute its panel
 * margins and head size.
 */
package dialogs

import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.RootFrameLayout

class PanelRevealAction(private val activity: MainActivity) : (RootFrameLayout) -> Unit {
    override fun invoke(layout: RootFrameLayout) {
        activity.findViewById<FrameLayout>(R.id.panel)?.let { panel ->
            panel.visibility = View.VISIBLE
        }
        activity.findViewById<View>(R.id.dimmer)?.let { dimmer ->
            dimmer.visibility = View.VISIBLE
        }
        // If the panel or dimmer view is missing it is skipped, but both updates still run.
        activity.updatePanelMargins()
        activity.updateHeadSize()
    }
}
