/*
 * Shows an intro page with a localized description, a trusted adult info link and two buttons.
 * Cancel clears the pending registration and calls popBackOrDismiss, while OK asks the parent flow
 * fragment for the next page; both handlers disable both buttons first.
 */
package app.dorbevel.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.sound.SoundPlayer
import app.asset.replaceExpressions
import app.asset.setTextKey
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import io.sentry.android.ndk.l
import kotlinx.android.synthetic.main.fragment_young_player_register_intro_page.*

class IntroPageFragment : DorbeVelBaseFragment() {

    object StartDescriptionBinder : Function2<TextView, String, CharSequence?> {
        override fun invoke(view: TextView, t: String) = t.replaceExpressions(DescriptionTextAppender)
    }

    // Hides the view for an empty localized string (length 0 gives GONE) and returns the text
    // unchanged.
    object TrustedAdultInfoBinder : Function2<TextView, String, CharSequence?> {
        override fun invoke(view: TextView, t: String): CharSequence? {
            view.visibility = if (t.length > 0) View.VISIBLE else View.GONE

            return t
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            SupercellId.clearPendingRegistration()
            l()?.popBackOrDismiss()
        }
        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            // Null outside the flow parent, in which case no page change happens.
            registerFlowFragment?.goToNextPage()
        }

        subtitleTextView.setTextKey("young_player_register_start_description_v2", StartDescriptionBinder)

        // Underlines everything drawn with this view's paint, so the whole info text looks like a
        // link without needing a span.
        trustedAdultInfoTextView.paint.isUnderlineText = true
        trustedAdultInfoTextView.setTextKey("young_player_register_trusted_adult_info_v2", TrustedAdultInfoBinder)
        trustedAdultInfoTextView.setOnClickListener {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)

            // The info is shown only when l() returns non-null; the click sound plays either way.
            l()?.let {
                MainActivity.showTrustedAdultInfo(it)
            }
        }
    }
}
