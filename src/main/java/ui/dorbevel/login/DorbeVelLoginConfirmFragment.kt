/*
 * Confirmation page of the login flow: updateViews draws a load-game layout when
 * loginFragment.bound is true and a connect-game layout otherwise, running after view creation and
 * again on onReset. OK sends the email and pin to loginConfirm and passes the result to H with
 * AccountBindHandler and ConfirmErrorHandler; Cancel clears the pending login and leaves the page.
 * Either tap disables both buttons, and only onAttach enables them again. The fragment is a
 * listener on l() from onViewCreated to onDestroyView.
 */
package ui.dorbevel.login

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import app.asset.replaceExpressions
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextKeyWithParams
import app.asset.textViewCallbacks
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.H
import io.sentry.android.ndk.l

/**
 * A simple [Fragment] subclass.
 */
class DorbeVelLoginConfirmFragment : BaseLoginFragment(), DialogAttachListener
{
  override fun onTabSelected()
  {
    SupercellId.sharedServices.analytics::class.java
  }

  override fun onReset()
  {
    updateViews()
  }

  // Each lookup is null-tolerant, so a view absent from the layout is skipped.
  fun updateViews()
  {
    (this?.view?.findViewById(R.id.subtitleTextView) as? TextView)?.let {
      // The subtitle belongs to the load-game layout and the game account card to the connect-game
      // one; a null loginFragment counts as not bound.
      it.visibility = if (loginFragment?.bound == true) View.VISIBLE else View.GONE
    }
    (this?.view?.findViewById(R.id.gameAccountContainer) as? LinearLayout)?.let {
      it.visibility = if (loginFragment?.bound == true) View.GONE else View.VISIBLE
    }
    (this?.view?.findViewById(R.id.infoTextView) as? TextView)?.let {
      // Info and privacy texts start hidden; only the connect-game branch lets their binders show
      // them, and only for non-empty text.
      it.visibility = View.GONE
    }
    (this?.view?.findViewById(R.id.privacyTextView) as? TextView)?.let {
      it.visibility = View.GONE
    }

    if (loginFragment?.bound == true)
    {
      (this?.view?.findViewById(R.id.illustrationImageView) as? ImageView)?.let {
        it.setImageKey("login_confirm_load_game_illustration.png", true)
      }
      (this?.view?.findViewById(R.id.titleTextView) as? TextView)?.let {
        it.setTextKey("young_player_log_in_load_game_heading", null)
      }
      (this?.view?.findViewById(R.id.subtitleTextView) as? TextView)?.let {
        it.setTextKey("young_player_log_in_load_game_description", null)
      }
      (this?.view?.findViewById(R.id.cancelButton) as? WidthAdjustingMultilineButton)?.let {
        it.setTextKey("young_player_log_in_load_game_btn_cancel", null)
      }
      (this?.view?.findViewById(R.id.okButton) as? WidthAdjustingMultilineButton)?.let {
        it.setTextKey("young_player_log_in_load_game_btn_confirm", null)
      }
    }
    else
    {
      // The connected system's game wins over the shared one; e.g. a gameId of abc gives the icon
      // key AppIcon_abc.png and the level key player_level_info_abc.
      val gameId = connectedSystem?.game
          ?: SupercellId.sharedServices.gameInfo.game
      (this?.view?.findViewById(R.id.illustrationImageView) as? ImageView)?.let {
        it.setImageKey("login_confirm_connect_game_illustration.png", true)
      }
      (this?.view?.findViewById(R.id.titleTextView) as? TextView)?.let {
        it.setTextKey("young_player_log_in_connect_game_heading", null)
      }
      (this?.view?.findViewById(R.id.systemImageView) as? ImageView)?.let {
        it.setImageKey("AppIcon_$gameId.png", true)
      }
      (this?.view?.findViewById(R.id.systemNameLabel) as? TextView)?.let {
        it.setTextKey(SupercellId.sharedServices.gameInfo.gameLocalizedNameKey, null)
      }
      // Same fallback as gameId: the connected system's nickname, else the shared game account
      // nickname; a blank result hides the nickname label.
      var gameNickname = connectedSystem?.nickname
      if (gameNickname == null)
      {
        gameNickname = SupercellId.sharedServices.gameInfo.gameAccountNickname
      }
      (this?.view?.findViewById(R.id.systemNicknameLabel) as? TextView)?.let {
        it.text = gameNickname
      }
      (this?.view?.findViewById(R.id.systemNicknameLabel) as? TextView)?.let {
        it.isVisible = !gameNickname.isBlank()
      }

      // levels is null when there is no connected system or it has no level, otherwise a one-item
      // list holding the level as text.
      val levels = connectedSystem?.level?.let { listOf(it.toString()) }
      // The level label shows only with a non-blank nickname and a known level; otherwise its
      // entry in textViewCallbacks is dropped before its text is cleared and it is hidden.
      if (gameNickname.isBlank() || levels == null)
      {
        (this?.view?.findViewById(R.id.systemLevelLabel) as? TextView)?.let {
          textViewCallbacks.remove(it)
        }
        (this?.view?.findViewById(R.id.systemLevelLabel) as? TextView)?.let {
          it.text = null
        }
        (this?.view?.findViewById(R.id.systemLevelLabel) as? TextView)?.let {
          it.isVisible = false
        }
      }
      else
      {
        // Level parameters are keyed "1", "2", ... in list order
        val map = levels.mapIndexed { index, value ->
          Pair("${index + 1}", value)
        }.toMap()

        (this?.view?.findViewById(R.id.systemLevelLabel) as? TextView)?.let {
          // For level 12 the map is {"1": "12"}, so player_level_info_<gameId> is requested with
          // parameter 1 set to 12.
          it.setTextKeyWithParams("player_level_info_$gameId", map)
        }
        (this?.view?.findViewById(R.id.systemLevelLabel) as? TextView)?.let {
          it.isVisible = true
        }
      }

      (this?.view?.findViewById(R.id.contactDetailLabel) as? TextView)?.let {
        it.text = getEmail()
      }
      (this?.view?.findViewById(R.id.infoTextView) as? TextView)?.let {
        // VisibleTextBinder decides this view's visibility and bolds its expression keys.
        it.setTextKey("young_player_log_in_connect_game_label_v2", VisibleTextBinder)
      }
      (this?.view?.findViewById(R.id.privacyTextView) as? TextView)?.let {
        // LinkMovementMethod lets taps reach the URLSpans that PrivacyTextBinder adds through
        // GameLinkSpanner.
        it.movementMethod = LinkMovementMethod.getInstance()
      }
      (this?.view?.findViewById(R.id.privacyTextView) as? TextView)?.let {
        it.setLinksClickable(true)
      }
      (this?.view?.findViewById(R.id.privacyTextView) as? TextView)?.let {
        it.setTextKey("young_player_log_in_connect_privacy_text", PrivacyTextBinder)
      }
      (this?.view?.findViewById(R.id.cancelButton) as? WidthAdjustingMultilineButton)?.let {
        it.setTextKey("young_player_log_in_connect_game_btn_cancel", null)
      }
      (this?.view?.findViewById(R.id.okButton) as? WidthAdjustingMultilineButton)?.let {
        it.setTextKey("young_player_log_in_connect_game_btn_confirm_v2", null)
      }
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View?
  {
    // Inflate the layout for this fragment

    return inflater.inflate(R.layout.fragment_young_player_login_confirm_page, container, false)
  }

  override fun onDestroyView()
  {
    super.onDestroyView()

    // Undoes the addListener call in onViewCreated, so the fragment is registered only while its
    // view exists.
    l()?.removeListener(this)
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?)
  {
    super.onViewCreated(view, savedInstanceState)

    l()?.addListener(this)

    updateViews()

    (this?.view?.findViewById(R.id.cancelButton) as WidthAdjustingMultilineButton).setOnClickListener {
      (this?.view?.findViewById(R.id.okButton) as WidthAdjustingMultilineButton).isEnabled = false

      (this?.view?.findViewById(R.id.cancelButton) as WidthAdjustingMultilineButton).isEnabled = false

      // The pending login is cleared before the page is popped or dismissed.
      SupercellId.clearPendingLogin()

      l()?.popBackOrDismiss()
    }

    (this?.view?.findViewById(R.id.okButton) as WidthAdjustingMultilineButton).setOnClickListener {
      (this?.view?.findViewById(R.id.okButton) as WidthAdjustingMultilineButton).isEnabled = false

      (this?.view?.findViewById(R.id.cancelButton) as WidthAdjustingMultilineButton).isEnabled = false

      val username = getEmail()
      // A missing loginFragment or pin sends an empty pin rather than blocking the request.
      val pin = loginFragment?.pin ?: ""

      // AccountBindHandler takes the ScidToken result and ConfirmErrorHandler an exception, both
      // together with this fragment.
      SupercellId.sharedServices.loginService.loginConfirm(username, pin, isDorbeVelEnabled)
        .H(this, AccountBindHandler, ConfirmErrorHandler)
    }
  }

  // Re-enables both buttons that the OK and Cancel taps disable.
  override fun onAttach(dialog: BaseDialogFragment)
  {
    (this?.view?.findViewById(R.id.okButton) as WidthAdjustingMultilineButton).isEnabled = true

    (this?.view?.findViewById(R.id.cancelButton) as WidthAdjustingMultilineButton).isEnabled = true
  }

  // Used for the info text: hides the view for an empty string and passes SpannableAppender, which
  // appends keys in bold.
  object VisibleTextBinder : (TextView, String) -> CharSequence?
  {
    override fun invoke(textView: TextView, string: String): CharSequence?
    {
      textView.isVisible = string.isNotEmpty()

      return string.replaceExpressions(SpannableAppender)
    }
  }

  // Used for the privacy text: same visibility rule, but GameLinkSpanner turns keys into the game
  // name or a privacy link.
  object PrivacyTextBinder : (TextView, String) -> CharSequence?
  {
    override fun invoke(textView: TextView, string: String): CharSequence?
    {
      textView.isVisible = string.isNotEmpty()

      return string.replaceExpressions(GameLinkSpanner)
    }
  }
}
