/*
 * Shows a maintenance-mode screen whose main button gets StartOnboardingCallback as its click
 * listener, and whose back button either pops the stack or is hidden. A small head fragment
 * inflates its own layout. The nested BackStackEntry describes placement: a non-modal sheet, with
 * a navigation fragment chosen by a layout check and a height clamped between a minimum and a
 * third of the free space. The entry carries no state, so its parcel form is empty and is
 * recreated from nothing.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.LandscapeLayoutCheck
import com.sellerex.id.R
import display.Density
import dialogs.CloseNavigationFragment
import dialogs.CollapsingHeadFragment
import dialogs.NavigationButtonsFragment
import dialogs.NavigationFragment
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_maintenance_mode.*

class MaintenanceModeFragment : CollapsingHeadFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_maintenance_mode, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar_back_button?.apply {
            // The back button is hidden when the object returned for this fragment is null or
            // reports at most one back-stack entry; otherwise a click pops back or dismisses.
            if ((io.sentry.android.ndk.a_2.l(this@MaintenanceModeFragment)?.backStackSize ?: 0) <= 1) {
                visibility = View.GONE
            } else {
                setOnClickListener {
                    io.sentry.android.ndk.a_2.l(this@MaintenanceModeFragment)?.popBackOrDismiss()
                }
            }
        }

        super.onViewCreated(view, savedInstanceState)
        button.setOnClickListener(StartOnboardingCallback)
    }

    class MaintenanceModeHeadFragment : CollapsingHeadFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_maintenance_mode_head, container, false)
        }
    }

    class BackStackEntry : BackStack.Entry() {
        override val fragmentClass = MaintenanceModeFragment::class.java
        override val isModal: Boolean = false
        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> = when {
            // NavigationButtonsFragment is used when the check on the activity returns true, and
            // CloseNavigationFragment otherwise.
            LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources") -> NavigationButtonsFragment::class.java
            else -> CloseNavigationFragment::class.java
        }

        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> = MaintenanceModeHeadFragment::class.java
        override fun isSheet(mainActivity: MainActivity): Boolean = true

        override fun computeHeight(
                mainActivity: MainActivity,
                containerHeight: Int,
                contentHeight: Int,
                headerHeight: Int
        ): Int {
            val availableHeight = (containerHeight - contentHeight - headerHeight).toFloat()
            val density = Density.scale
            val minimumHeight = 70 * density
            // Caps at a third rather than the flow sheets' fifth. With density 2, container 2000,
            // content 300 and header 200, available is 1500 and the raw 680 is capped to 500, so
            // the method returns 800.
            val maximumHeight = availableHeight / 3.0f
            var sheetHeight = availableHeight - 410 * density
            if (sheetHeight < minimumHeight) {
                sheetHeight = minimumHeight
            } else if (sheetHeight > maximumHeight) {
                sheetHeight = maximumHeight
            }
            return sheetHeight.roundToInt() + contentHeight
        }

        override fun describeContents(): Int = 0
        /**
         * Nothing is written because the entry has no fields, and the creator below rebuilds a
         * default instance without reading the parcel.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {}

        class BackStackEntryCreator : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
             * machinery looks it up.
             */
            @JvmField
            @Suppress("unused")
            val CREATOR = BackStackEntryCreator()
        }
    }
}
