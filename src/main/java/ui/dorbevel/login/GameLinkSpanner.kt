/*
 * Expands an expression key in the privacy text: "game" becomes the instant game's localized name,
 * and any other key is appended as written and linked to the localized privacy URL.
 */
package ui.dorbevel.login

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import com.sellerex.id.SupercellId

object GameLinkSpanner : (String, SpannableStringBuilder) -> Unit
{
  override fun invoke(key: String, spannableStringBuilder: SpannableStringBuilder)
  {
    when (key)
    {
      "game" ->
      {
        spannableStringBuilder.append(SupercellId.sharedServices.gameInfo.getInstantGameLocalizedName())
      }
      else ->
      {
        val url = SupercellId.sharedServices.localization.localize("young_player_log_in_connect_privacy_url")

        spannableStringBuilder.append(key, URLSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }
  }
}
