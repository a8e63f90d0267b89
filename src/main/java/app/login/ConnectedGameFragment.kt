/*
 * Shows the login page for a game account that is already connected. It reads the fragment's
 * connectedSystem and falls back to the shared configuration when that is null or lacks a
 * nickname. From these it fills the icon, localized game name, nickname and an optional level
 * line. The OK button disables itself and then enters the profile state.
 */
package app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextWithParams
import app.asset.textViewCallbacks
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2

class ConnectedGameFragment : BaseLoginFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_game_connected_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val connectedSystem = this.connectedSystem
        // The same game value builds both the icon key, such as "AppIcon_<game>.png", and the
        // level text key "player_level_info_<game>".
        val game = connectedSystem?.game ?: SupercellId.sharedServices.configuration.game

        val systemImageView = view.findViewById<ImageView>(R.id.systemImageView)
        setImageKey(systemImageView, "AppIcon_${game}.png", true)

        val systemNameLabel = view.findViewById<TextView>(R.id.systemNameLabel)
        setTextKey(systemNameLabel, SupercellId.sharedServices.configuration.gameLocalizedNameKey, null)

        val gameNickname = connectedSystem?.nickname ?: SupercellId.sharedServices.configuration.gameAccountNickname
        val systemNicknameLabel = view.findViewById<TextView>(R.id.systemNicknameLabel)
        systemNicknameLabel.text = gameNickname
        // A nickname that is empty or only spaces hides the label with GONE, so it takes no layout
        // space.
        systemNicknameLabel.visibility = if (gameNickname.isBlank()) View.GONE else View.VISIBLE

        val levels = connectedSystem?.level?.let { listOf(it.toString()) }
        val systemLevelLabel = view.findViewById<TextView>(R.id.systemLevelLabel)
        // The level shows only with a non-blank nickname and a non-null level. For example, level
        // 12 becomes the map {"1" to "12"}.
        if (!gameNickname.isBlank() && levels != null) {
            // Levels are bound to the text placeholders "1", "2", ... in order
            val baseUrlVariables = levels.mapIndexed { i, level -> "${i + 1}" to level }.toMap()
            setTextWithParams(systemLevelLabel, "player_level_info_${game}", baseUrlVariables)
            systemLevelLabel.visibility = View.VISIBLE
        } else {
            // Removes the label's entry from textViewCallbacks as well as clearing its text, so
            // this branch leaves no keyed text tied to the view.
            textViewCallbacks.remove(systemLevelLabel)
            systemLevelLabel.text = null
            systemLevelLabel.visibility = View.GONE
        }

        view.findViewById<Button>(R.id.okButton).setOnClickListener {
            // A null result makes the tap do nothing. Otherwise the button is disabled before
            // enterProfileState, so a second tap cannot start it again.
            a_2.l(this)?.let { a ->
                view.findViewById<Button>(R.id.okButton).isEnabled = false
                SupercellId.enterProfileState(a)
            }
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analyticsService
    }
}
