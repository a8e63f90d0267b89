/*
 * Confirmation page for a connected game account. It fills the icon, game name, nickname and
 * level. Where connectedSystem, or one of its fields, is null, it falls back to the shared game
 * info. Its OK button enters the profile state in the same way as the register done page.
 */
package ui.dorbevel.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextWithParams
import app.asset.textViewCallbacks
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_young_player_login_game_connected_page.*

internal class DorbeVelLoginGameConnectedFragment : BaseLoginFragment() {
    override fun onTabSelected() {
        // Only touches the analytics service; this page reports no screen event.
        SupercellId.sharedServices.analytics
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_game_connected_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The icon key is built from the game value. For example, a game value of "abc" gives
        // "AppIcon_abc.png".
        val gameArea = connectedSystem?.game ?: SupercellId.sharedServices.gameInfo.game
        setImageKey(systemImageView, "AppIcon_${gameArea}.png", true)

        setTextKey(systemNameLabel, SupercellId.sharedServices.gameInfo.gameLocalizedNameKey, null)

        val nickname = connectedSystem?.nickname ?: SupercellId.sharedServices.gameInfo.gameAccountNickname
        systemNicknameLabel.text = nickname
        // A nickname that is empty or only whitespace hides the label.
        systemNicknameLabel.visibility = if (nickname.isBlank()) View.GONE else View.VISIBLE

        // The level is wrapped in a one-element string list. It is null when there is no
        // connectedSystem or no level, since this value has no fallback.
        val levels = connectedSystem?.level?.let { listOf(it.toString()) }
        // The level is shown only with a non-blank nickname. Params are numbered from "1", so
        // level 12 becomes {"1": "12"} for the key "player_level_info_<game>". Otherwise the
        // label's textViewCallbacks entry and text are removed and the label is hidden.
        if (!nickname.isBlank() && levels != null) {
            setTextWithParams(
                    systemLevelLabel,
                    "player_level_info_$gameArea",
                    levels.mapIndexed { i, level -> Pair("${i + 1}", level) }.toMap())
            systemLevelLabel.visibility = View.VISIBLE
        } else {
            textViewCallbacks.remove(systemLevelLabel)
            systemLevelLabel.text = null
            systemLevelLabel.visibility = View.GONE
        }

        okButton.setOnClickListener {
            // A null a_2.l result ignores the tap. Otherwise that result's okButton is disabled
            // before entering the profile state.
            val mainActivity = a_2.l(this) ?: return@setOnClickListener
            mainActivity.okButton.isEnabled = false
            SupercellId.enterProfileState(mainActivity)
        }
    }
}
