package app.ui.util

import android.view.MotionEvent
import android.view.View
import app.sound.SoundPlayer
import com.google.android.play.core.assetpacks.TabHelpers
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.EdgeAntialiasingImageView

internal class TabSwitchTouchListener(private val view: View) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        var handled = true
        // DOWN is consumed so the matching UP arrives here. UP plays the tab sound and passes both
        // tab icons to TabHelpers.j. Other actions return false.
        if (action == MotionEvent.ACTION_UP){
            SupercellId.getSharedServices().soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
            val leftIcon = view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
            val rightIcon = view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
            val arr = arrayOf(leftIcon, rightIcon)
            TabHelpers.j(*arr)
        }
        else if (event.action != MotionEvent.ACTION_DOWN)
            handled = false
        return handled
    }
}
