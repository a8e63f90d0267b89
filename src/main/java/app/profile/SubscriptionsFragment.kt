/*
 * Shows the account's marketing subscriptions as a general email-marketing switch above one
 * checkbox row per scope, with a ViewAnimator switching between the rows, an error text and a
 * loading container. refreshSubscriptions draws whatever response or error holds, and it reruns
 * when consentChannel delivers new settings. The switch sends a MarketingConsentAction through
 * consentChannel, and each row sends a ScopeConsentAction through its scope's holder in
 * consentChannels.
 */
package app.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.id.model.IdSubscriptions
import app.asset.setTextKey
import app.ui.util.PromiseHolder
import account.linking.AccountParserRef
import account.linking.SessionDataRef
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.Switch
import com.sellerex.id.view.ViewAnimator
import dialogs.TabAwareFragment

class SubscriptionsFragment : TabAwareFragment() {
    val consentChannel: PromiseHolder<IdSubscriptions> = PromiseHolder({ response: IdSubscriptions ->
        this.response = response
        refreshSubscriptions()
    }, { exception: Exception ->
        // Put the switch and the rows back to the last loaded state
        if (view != null) {
            // Only the switch's checked state and the rows' enabled flags roll back to the last
            // loaded response; the rows' checked states stay as they are, and nothing is restored
            // if no response was ever loaded.
            response?.let { response ->
                (findViewCached(R.id.generalSubscribeSwitch) as SwitchCompat).setChecked(response.hasEmailMarketingPermission)
                for (rowView in getSubscriptionRows()) {
                    rowView.findViewById<TextView>(R.id.titleTextView).isEnabled = response.hasEmailMarketingPermission
                    rowView.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = response.hasEmailMarketingPermission
                }
            }
        }
        io.sentry.android.ndk.a_2.l(this@SubscriptionsFragment)?.showError(exception, null)
    })

    /**
     * Holds one PromiseHolder per scope id; SubscriptionClickListener creates each on the first
     * tap and reuses it for later taps on the same scope.
     */
    val consentChannels: MutableMap<String, PromiseHolder<IdSubscriptions.Scope>> = mutableMapOf()
    var viewCache: HashMap<Int, View?>? = null
    var response: IdSubscriptions? = null
    var error: NormalizedError? = null

    /**
     * Rows are recognised by the Scope tag set in bindSubscriptionRow, so any other child of the
     * container is skipped; a fresh list is built on each call.
     */
    fun getSubscriptionRows(): ArrayList<View> =
        (findViewCached(R.id.profileSubscriptionsContainer) as LinearLayout).let { view ->
            arrayListOf<View>().apply {
                (0 until view.childCount)
                        .map { view.getChildAt(it) }
                        .forEach { child ->
                            if (child?.tag as? IdSubscriptions.Scope != null) {
                                add(child)
                            }
                        }
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings_subscriptions_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewAnimator = findViewCached(R.id.profileSubscriptionsViewAnimator) as ViewAnimator
        // Keeps the animator out of its parent's saved state, so the child it shows is set by
        // refreshSubscriptions rather than restored.
        viewAnimator.setSaveFromParentEnabled(false)

        (findViewCached(R.id.generalSubscribeSwitch) as Switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(switchView: View?) {
                val accepted = (findViewCached(R.id.generalSubscribeSwitch) as Switch).isChecked
                SupercellId.getSharedServices().analytics.trackEvent("Subscriptions", "click")
                // Rows are enabled or disabled at once, before the server answers;
                // consentChannel's error handler puts them back if the request fails.
                if (this@SubscriptionsFragment.view != null) {
                    for (rowView in getSubscriptionRows()){
                        rowView.findViewById<TextView>(R.id.titleTextView).isEnabled = accepted
                        rowView.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = accepted
                    }
                    consentChannel.startWithDelay(MarketingConsentAction(accepted))
                }
            }
        })

        // A response kept from an earlier view is drawn straight away; the request below runs only
        // when there is none.
        refreshSubscriptions()

        if (response == null) {
            error = null
            val api = SupercellId.getSharedServices().sessionApi
            // The settings.get request, wrapped like MarketingConsentAction's, goes to G together
            // with this fragment and the three handler objects.
            io.sentry.android.ndk.a_2.G(
                    io.sentry.android.ndk.a_2.M(
                            io.sentry.android.ndk.a_2.M(api!!.post("settings.get"), SessionDataRef(api)),
                            AccountParserRef(IdSubscriptions.defaultState)),
                    this,
                    SubscriptionsSetter,
                    LastErrorSetter,
                    CloseDialogAction)
        }
    }

    override fun onTabSelected() {
        SupercellId.getSharedServices().analytics
    }

    override fun onTabDeselected() {
        // Cached views belong to the current view hierarchy, so the cache is emptied and later
        // lookups go back to findViewById.
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onTabDeselected()
    }

    /**
     * Creates the cache on first use and returns a stored view if there is one; otherwise it
     * searches the current view and caches the result. Null results are never stored, so a missing
     * id is searched again each time.
     */
    fun findViewCached(id: Int): View? = viewCache.let {
        it ?: let {
            HashMap<Int, View?>().apply {
                viewCache = this
            }
        }
    }[id] ?: view?.findViewById<View>(id)?.apply {
        viewCache?.put(id, this)
    }

    fun bindSubscriptionRow(rowView: View, subscription: IdSubscriptions.Scope) {
        rowView.tag = subscription
        rowView.findViewById<TextView>(R.id.titleTextView).text = subscription.localizedName
        rowView.findViewById<Checkbox>(R.id.consentCheckBox).setChecked(subscription.hasConsent)
        // A new listener on each bind captures the subscription now shown in this row.
        rowView.findViewById<Checkbox>(R.id.consentCheckBox).setOnClickListener(SubscriptionClickListener(rowView,this@SubscriptionsFragment,subscription))
    }

    fun refreshSubscriptions() {
        if (view == null) {
            return
        }

        val response = this.response
        val error = this.error

        // A loaded response wins over a stored error, and the loading container shows only when
        // both are null.
        if (response != null) {
            findViewCached(R.id.generalSubscribeSwitch)!!.let {
                (it as SwitchCompat).setChecked(response.hasEmailMarketingPermission)
            }

            val rows = getSubscriptionRows()
            var rowIndex = 0
            for (subscription in response.marketingScopeConsents) {
                // Existing rows are reused by position and new ones inflated for extra scopes;
                // inflating with the container as root but attachToRoot false gives the row the
                // container's layout params before addView.
                val rowView = rows.getOrNull(rowIndex) ?: let {
                    LayoutInflater.from(requireContext())
                        .inflate(R.layout.fragment_settings_list_item_subscription,
                             findViewCached(R.id.profileSubscriptionsContainer) as LinearLayout?,
                             false)!!
                        .also {
                            (findViewCached(R.id.profileSubscriptionsContainer) as LinearLayout).addView(it)
                        }
                }

                bindSubscriptionRow(rowView, subscription)
                rowView.findViewById<TextView>(R.id.titleTextView).isEnabled = response.hasEmailMarketingPermission
                rowView.findViewById<Checkbox>(R.id.consentCheckBox).isEnabled = response.hasEmailMarketingPermission
                rowIndex++
            }

            // rows was taken before any inflation: with 5 old rows and 3 scopes, drop(3) removes
            // the last 2; with 2 old rows and 4 scopes it removes none.
            val rowsToRemove = rows.drop(response.marketingScopeConsents.size)
            for (rowToRemove in rowsToRemove) {
                (findViewCached(R.id.profileSubscriptionsContainer) as LinearLayout?)!!.removeView(rowToRemove)
            }

            (findViewCached(R.id.profileSubscriptionsViewAnimator) as ViewAnimator).setCurrentView(findViewCached(R.id.profileSubscriptionsContainer) as LinearLayout)
        }
        else if (error != null) {
            (findViewCached(R.id.profileSubscriptionsErrorTextView) as TextView).setTextKey(error.textKey, null)
            (findViewCached(R.id.profileSubscriptionsViewAnimator) as ViewAnimator).setCurrentView(findViewCached(R.id.profileSubscriptionsErrorTextView) as TextView)
        } else {
            (findViewCached(R.id.profileSubscriptionsViewAnimator) as ViewAnimator).setCurrentView(findViewCached(R.id.profileSubscriptionsLoadingContainer) as FrameLayout)
        }
    }
}
