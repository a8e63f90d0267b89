/*
 * A fragment that fills its subtitle with a highlighted-link description text and lets the
 * positive button call popBackOrDismiss. Views are looked up through a lazy per-fragment cache.
 * The cache is cleared in onTabDeselected, and onDestroyView also calls it.
 */
package app.elsato

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.asset.setHighlightedLinks
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.l

/**
 * A simple [EnableElsaToBaseFragment] subclass.
 */
class EnableElsaToCompleteFragment : EnableElsaToBaseFragment() {
  private val pageId = 2

  override fun onTabSelected() {
    SupercellId.sharedServices.analytics
  }

  override fun getTitleResId(): Int? {
    return pageId
  }

  /**
   * Filled lazily by findCachedView. The entries point at views in the current hierarchy, so the
   * cache must be emptied whenever that view is destroyed.
   */
  private var viewCache: HashMap<Int, View>? = null

  /**
   * Returns the cached view for id, or else finds it under the fragment's root view and caches it.
   * While view is null it returns null and caches nothing, so a later call looks again.
   */
  private fun findCachedView(id: Int): View? {
    val theViewCache = viewCache ?: HashMap<Int,View>().also { viewCache = it }
    return theViewCache[id] ?: view?.findViewById<View>(id)?.also { theViewCache[id] = it }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_enable_account_protection_complete_page, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setHighlightedLinks(findCachedView(R.id.subtitleTextView) as TextView, "enable_account_protection_complete_description", resources.getColor(R.color.black, null))

    (findCachedView(R.id.positive_button) as Button).setOnClickListener {
      val activity = l(this)
      if (activity != null) {
        // The button is disabled only when l(this) is non-null. Otherwise the tap has no effect
        // and the button stays usable.
        it.isEnabled = false
        l(this)?.popBackOrDismiss()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Clearing here drops the destroyed views, so a recreated view is not served stale instances.
    onTabDeselected()
  }

  override fun onTabDeselected() {
    viewCache?.clear()
  }
}
