/*
 * Appends each expression key it receives in bold, for VisibleTextBinder's info text.
 */
package ui.dorbevel.login

import android.text.SpannableStringBuilder
import app.asset.bold

object SpannableAppender : (String, SpannableStringBuilder) -> Unit
{
  override fun invoke(key: String, spannableStringBuilder: SpannableStringBuilder)
  {
    spannableStringBuilder.append(bold(key))
  }
}
