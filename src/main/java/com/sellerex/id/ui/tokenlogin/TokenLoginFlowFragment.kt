/*
 * Runs login by token on top of the login flow. The back stack entry carries email, token and a
 * bound flag, and onCreate copies them into the flow state. It then sends one validate request for
 * the token, and validateSent, kept in saved state, stops a recreated fragment from sending it
 * again. A successful response updates bound and connectedSystem and notifies stateObservable. A
 * failed one shows an error with a retry action. The pages run confirm first, then connected game.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.savedstate.backStackEntry
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.util.KParcelable
import account.linking.ObjectFromJsonRef
import account.linking.ResponseDataHandlerRef
import dialogs.CollapsingHeadFragment
import dialogs.FocusClearingFragment
import dialogs.NotLoggedInHeadFragment
import app.login.LoginConfirmFragment
import app.login.ConnectedGameFragment as LoginGameConnectedFragment
import app.ui.util.ItemAdapter.ChangeNotifier as StateObservable
import login.RetryLoginDialogAction
import io.sentry.android.ndk.a_2

/** One-tap login with a token: the login flow's state (email, bound, connected system) with the token's pages. */
class TokenLoginFlowFragment : LoginFlowFragment() {
    /**
     * Each factory builds a fresh page, so every call returns new instances in this fixed order.
     */
    override fun getFragmentFactories(): Array<() -> FocusClearingFragment> =
        arrayOf(
            { LoginConfirmFragment() },
            { LoginGameConnectedFragment() },
        )

    /**
     * Set to true before the request goes out, and nothing here sets it back, so a failed request
     * is not resent on recreation.
     */
    private var validateSent: Boolean = false
    var scidToken: String? = null
    /**
     * Observers are told only after the validate response has updated bound and connectedSystem.
     */
    val stateObservable = StateObservable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No bundle on first creation, so this starts as false.
        validateSent = savedInstanceState?.getBoolean("validateSent") ?: false
        (this.backStackEntry as BackStackEntry?)?.let {
            loginDetails = IdLoginDetails(it.email, true, false)
            scidToken = it.scidToken
            bound = it.bound
        }

        // Validate the token only once, also across state restores
        val token = scidToken
        // With no entry the token stays null and no request is made.
        if (!validateSent && token != null) {
            validateSent = true

            val services = SupercellId.sharedServices
            val account = services.accountClient
            val request = account.request(
                "tokenLogin.validate",
                mapOf("scid_token" to token, "application" to services.config.app.toKey())
            )
            // The first lambda handles the validated result and the second the failure; the first
            // argument of each is unused.
            a_2.H(
                a_2.M(a_2.M(request, ResponseDataHandlerRef(account)), ObjectFromJsonRef),
                this,
                { _, it ->
                    bound = it.isBound
                    connectedSystem = it.system
                    stateObservable.notifyObservers()
                },
                { _, e ->
                    a_2.l(this)?.showError(e, RetryLoginDialogAction(this))
                }
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one read in onCreate.
        outState.putBoolean("validateSent", validateSent)
        super.onSaveInstanceState(outState)
    }

    data class BackStackEntry(
        val email: String?,
        val scidToken: String,
        val bound: Boolean,
    ) : FlowFragment.BackStackEntry(), KParcelable {
        override val isModal: Boolean
            get() = false

        /**
         * Always shown as a sheet and never as a modal, whatever the activity.
         */
        override fun isSheet(mainActivity: MainActivity): Boolean {
            return true
        }

        override val fragmentClass: Class<out CollapsingHeadFragment> =
            TokenLoginFlowFragment::class.java

        /**
         * This must stay the same class that getHeadClass returns.
         */
        override fun createHeadFragment(mainActivity: MainActivity) =
            Fragment.instantiate(
                mainActivity,
                NotLoggedInHeadFragment::class.java.name
            ) as CollapsingHeadFragment

        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> =
            NotLoggedInHeadFragment::class.java

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(email)
            dest.writeString(scidToken)
            // The field order (email, token, bound as 1 or 0) must match the reads in
            // createFromParcel.
            dest.writeInt(if (bound) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) =
                    BackStackEntry(source.readString(), source.readString() ?: "", source.readInt() != 0)

                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }
}
