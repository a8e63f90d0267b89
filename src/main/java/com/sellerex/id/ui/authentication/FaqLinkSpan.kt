/*
 * Clickable span inside the register line: a tap plays the button sound and pushes the
 * registration entry from the authentication fragment reached through its RegisterTextCallback.
 */
package com.sellerex.id.ui.authentication

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import io.sentry.android.ndk.a_2
import app.sound.SoundPlayer

class FaqLinkSpan(private val builderInfo: RegisterTextCallback) : ClickableSpan() {
    /**
     * Left empty so ClickableSpan does not underline or recolor the text, leaving the
     * ForegroundColorSpan color in place.
     */
    override fun updateDrawState(ds: TextPaint) {
    }

    override fun onClick(widget: View) {
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
        a_2.l(builderInfo.callback.fragment)?.pushEntry(MainActivity.createRegistrationEntry(null), null)
    }
}
