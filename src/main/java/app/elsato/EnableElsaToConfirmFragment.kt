/*
 * A fragment whose positive button sends an enable request built from three accountDetails tokens.
 * Its negative button clears the pending modification and calls popBackOrDismiss. Either click
 * disables both buttons. onAttach enables them again, because the fragment registers itself as a
 * DialogAttachListener with l(this) in onViewCreated and removes itself in onDestroyView. The
 * request ends in OnSuccessHandler or OnErrorHandler, and each is given this fragment.
 */
package app.elsato

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import account.linking.ResponseHandler
import account.linking.UnitFilter
import app.asset.setHighlightedLinks
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.H
import io.sentry.android.ndk.M
import io.sentry.android.ndk.l

/**
 * A simple [EnableElsaToBaseFragment] subclass.
 */
class EnableElsaToConfirmFragment : EnableElsaToBaseFragment(), DialogAttachListener {
  private val pageId = 2

  override fun onTabSelected() {
    SupercellId.sharedServices.analytics
  }

  override fun getTitleResId(): Int? {
    return pageId
  }

  private var viewCache: HashMap<Int, View>? = null

  private fun findCachedView(id: Int): View? {
    val theViewCache = viewCache ?: HashMap<Int,View>().also { viewCache = it }
    return theViewCache[id] ?: view?.findViewById<View>(id)?.also { theViewCache[id] = it }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_enable_account_protection_confirm_page, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // After removal, onAttach no longer runs for this fragment. That matters because its casts
    // throw when findCachedView returns null.
    l(this)?.removeListener(this)
    onTabDeselected()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Pairs with the removal in onDestroyView. Without it, nothing would enable the buttons again
    // after a click disabled them.
    l(this)?.addListener(this)

    setHighlightedLinks(findCachedView(R.id.subtitleTextView) as TextView, "enable_account_protection_confirm_description", resources.getColor(R.color.black, null))

    (findCachedView(R.id.negative_button) as WidthAdjustingMultilineButton).setOnClickListener {
      (findCachedView(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = false
      (findCachedView(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = false
      // Cleared before leaving, so backing out does not leave the modification pending.
      SupercellId.clearPendingElsaToModification()
      l(this)?.popBackOrDismiss()
    }

    (findCachedView(R.id.positive_button) as WidthAdjustingMultilineButton).setOnClickListener {
      (findCachedView(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = false
      (findCachedView(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = false

      val emailToken: String? = accountDetails?.emailAuthenticationToken
      val phoneToken: String? = accountDetails?.phoneAuthenticationToken
      val recoveryToken: String? = accountDetails?.recoveryCodesToken

      // All three tokens are required. If accountDetails is null or any token is missing, no
      // request is sent, a generic error is shown, and both buttons stay disabled until onAttach
      // runs.
      if (emailToken != null && phoneToken != null && recoveryToken != null) {
        val client = SupercellId.sharedServices.api.elsaTo.client
        // The post result is passed with M to ResponseHandler, UnitFilter and then
        // SharedServicesLambda, which fetches the profile again. H then receives this fragment
        // together with OnSuccessHandler and OnErrorHandler.
        client.post("elsaTo.enable", mapOf("accountAuthenticationToken" to emailToken, "recoveryIdentifierAuthenticationToken" to phoneToken, "recoveryCodesToken" to recoveryToken))
            .M(ResponseHandler(client))
            .M(UnitFilter)
            .M(SharedServicesLambda)
            .H(this, OnSuccessHandler, OnErrorHandler)
      } else {
        l(this)?.showErrorMessage("generic", null)
      }
    }

  }

  /**
   * Both casts throw if the fragment has no view at that moment, because findCachedView then
   * returns null.
   */
  override fun onAttach(dialog: BaseDialogFragment) {
    (findCachedView(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = true
    (findCachedView(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = true
  }

  override fun onTabDeselected() {
    viewCache?.clear()
  }
}
