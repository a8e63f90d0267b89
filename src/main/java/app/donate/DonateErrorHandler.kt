/*
 * Passes an exception to showError on the result of a_2.l(fragment), and does nothing when that
 * result is null.
 */
package app.donate

import com.sellerex.id.ui.game.donate.DonateFragment
import io.sentry.android.ndk.a_2

object DonateErrorHandler : (DonateFragment, Exception) -> Unit {
  override fun invoke(fragment: DonateFragment, exception: Exception) {
    a_2.l(fragment)?.showError(exception, null)
  }
}
