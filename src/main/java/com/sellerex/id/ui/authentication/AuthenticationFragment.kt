/*
 * Shows the start screen of sign-in as a sheet, with a login button, a register line built from
 * two localized strings, a FAQ button and a toolbar that shows a back button or a logo, never
 * both. BackStackEntry describes the screen to MainActivity: the fragment, head and navigation
 * classes, the sheet height, and the showBackButton flag, which it also writes to and reads from a
 * Parcel. That flag flows from the entry into both this fragment and NavigationFragment, where it
 * picks between back button and logo. The register line is filled in two steps through
 * localization listeners: RegisterDescriptionCallback gets the description, then asks for the
 * button label that RegisterTextCallback turns into a tappable span.
 */
package com.sellerex.id.ui.authentication

import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.savedstate.backStackEntry
import com.android.billingclient.api.LandscapeLayoutCheck
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.util.KParcelable
import dialogs.BackCloseNavigationFragment
import dialogs.BaseNavigationFragment
import dialogs.CloseNavigationFragment
import dialogs.CollapsingHeadFragment
import display.Density
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import java.lang.ref.WeakReference
import analytics.Analytics
import app.ui.util.afterLaidOut
import app.ui.util.scaleInDelayed
import kotlin.math.roundToInt
class AuthenticationFragment : CollapsingHeadFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_authentication, container, false)
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {
            val mainActivity = a_2.l(this)
            if (mainActivity != null) {
                mainActivity.pushEntry(MainActivity.createLoginEntryWithDefaults(mainActivity), null)
            }
        }
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan set by
        // RegisterTextCallback, and the transparent highlight hides the colored block Android
        // would draw over the tapped span.
        requireView().findViewById<TextView>(R.id.register).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.register).highlightColor = Color.TRANSPARENT
        // The TextView is held through a WeakReference, so the pending callback does not keep the
        // view alive after the screen is gone.
        SupercellId.sharedServices.localization.addListener("start_register_description", RegisterDescriptionCallback(this, WeakReference(requireView().findViewById<TextView>(R.id.register))))
        // With no entry, or an entry built with the default false, the back button stays hidden
        // and the logo shows.
        val backStackEntry = this.backStackEntry as BackStackEntry?
        val showBackButton = backStackEntry != null && backStackEntry.showBackButton
        // The ?. calls let a layout leave out these toolbar views without a crash.
        requireView().findViewById<ImageButton>(R.id.toolbar_back_button)?.visibility = if (showBackButton) View.VISIBLE else View.GONE
        requireView().findViewById<ImageButton>(R.id.toolbar_back_button)?.setOnClickListener {
            a_2.l(this)?.popBackOrDismiss()
        }
        requireView().findViewById<ImageView>(R.id.toolbar_logo)?.visibility = if (showBackButton) View.GONE else View.VISIBLE
        requireView().findViewById<Button>(R.id.toolbar_faq_button)?.setOnClickListener {
            val mainActivity = a_2.l(this)
            mainActivity?.pushEntry(FaqFragment.BackStackEntry(false), null)
            Analytics.trackEvent(SupercellId.sharedServices.analytics, "Authentication", "click")
        }
    }

    /**
     * First step of the register line: when handed the description text, it registers a second
     * listener for the button label and passes the description along, so both strings are present
     * when the text is built.
     */
    class RegisterDescriptionCallback(val fragment: AuthenticationFragment, val textViewRef: WeakReference<TextView>) : Function1<String, Unit> {
        override fun invoke(descriptionText: String) {
            SupercellId.sharedServices.localization.addListener("start_register_btn", RegisterTextCallback(this, descriptionText))
        }
    }

    class HeadFragment : CollapsingHeadFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_authentication_head, container, false)
        }
    }

    /**
     * Navigation bar used when the entry does not pick CloseNavigationFragment; it mirrors the
     * back-button-or-logo choice of the main toolbar.
     */
    class NavigationFragment : BaseNavigationFragment() {
        companion object {
            // Runs once when the class is loaded
            init {
                setOf(R.id.navigation_close_button)
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_authentication_navigation, container, false)
        }

        override val closeButton: View?
            get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val backStackEntry = this.backStackEntry as BackStackEntry?
            val showBackButton = backStackEntry != null && backStackEntry.showBackButton
            requireView().findViewById<ImageButton>(R.id.navigation_back_button).visibility = if (showBackButton) View.VISIBLE else View.GONE
            requireView().findViewById<ImageButton>(R.id.navigation_back_button).setOnClickListener(::handleBackAction)
            requireView().findViewById<ImageView>(R.id.navigation_logo).visibility = if (showBackButton) View.GONE else View.VISIBLE
            requireView().findViewById<Button>(R.id.faqButton).setOnClickListener {
                a_2.l(this)?.pushEntry(FaqFragment.BackStackEntry(false), null)
                Analytics.trackEvent(SupercellId.sharedServices.analytics, "Authentication", "click")
            }

            // The first animated view is whichever of back button and logo is visible;
            // listOfNotNull drops closeButton when the view lookup returns null.
            animatedViews = listOfNotNull<View>(
                if (showBackButton) requireView().findViewById<ImageButton>(R.id.navigation_back_button) else requireView().findViewById<ImageView>(R.id.navigation_logo),
                closeButton,
                requireView().findViewById(R.id.navigation_divider),
                requireView().findViewById<Button>(R.id.faqButton),
                requireView().findViewById(R.id.faqButtonDivider)
            )

            // Here super runs only after animatedViews is set, the reverse of the order in the
            // outer fragment's onViewCreated.
            super.onViewCreated(view, savedInstanceState)
        }

        override fun onShowAnimated(view: View) {
            // Each view is made invisible first and fades in only after it has been laid out, so
            // no view flashes at full opacity before its animation starts.
            listOf<View>(requireView().findViewById<ImageView>(R.id.navigation_logo), requireView().findViewById(R.id.navigation_divider), requireView().findViewById<Button>(R.id.faqButton), requireView().findViewById(R.id.faqButtonDivider)).forEach {
                it.alpha = 0f
                it.afterLaidOut(FadeInCallback(it, this@NavigationFragment))
            }
            // The close button is scaled in, not faded, and its 700 ms or 500 ms delay is shorter
            // than the 900 ms fade delay, so it appears before the other views.
            closeButton?.scaleInDelayed(if (a_2.q(resources)) 700L else 500L)
        }

        private class FadeInCallback(
            private val view: View,
            private val navigationFragment: NavigationFragment
        ) : Function1<View, Unit> {
            override fun invoke(laidOutView: View) {
                // Layout can finish after the fragment has been removed, so the fade is skipped
                // unless the fragment is still added.
                if (!navigationFragment.isAdded) return

                with (view) {
                    animate().alpha(1f).setStartDelay(900L).setDuration(300L).setInterpolator(Interpolators.LINEAR).start()
                }
            }
        }
    }

    /** The landscape navigation panel of the screens opened from here: back and close. */
    class NavigationPanelFragment : BackCloseNavigationFragment()

    /**
     * Two entries are equal exactly when their showBackButton values match, as data class equality
     * uses that single field.
     */
    data class BackStackEntry(val showBackButton: Boolean = false) : BackStack.Entry(), KParcelable {
        override fun isSheet(mainActivity: MainActivity): Boolean {
            return true
        }
        override val fragmentClass = AuthenticationFragment::class.java
        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> {
            return HeadFragment::class.java
        }
        // Picks the navigation bar variant for the activity's resources
        override fun getNavigationClass(mainActivity: MainActivity): Class<out BaseNavigationFragment> {
            return if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) CloseNavigationFragment::class.java else NavigationFragment::class.java
        }

        /**
         * Worked example with Density.scale 2, preferredContentHeight 1600 and paddings 50 and 50:
         * headHeight 130, availableHeight 1500, bodyHeight 1500 - 480 = 1020, center 130 + 1370 /
         * 2 = 815, maxHeight 3000 / 3 = 1000; 1020 is above maxHeight, so the result is 50 + 1000
         * = 1050.
         */
        override fun computeHeight(mainActivity: MainActivity, preferredContentHeight: Int, windowPaddingTop: Int, windowPaddingBottom: Int): Int {
            val headHeight = (65 * Density.scale).roundToInt()
            val availableHeight = preferredContentHeight - windowPaddingBottom - windowPaddingTop

            val bodyHeight = availableHeight - (240 * Density.scale).roundToInt()
            val center = headHeight + (availableHeight - headHeight) / 2
            val maxHeight = (2 * availableHeight) / 3

            // The lower bound is checked first, so when center exceeds maxHeight on a short
            // window, center wins and the height passes two thirds of the available space.
            return windowPaddingTop + when {
                bodyHeight < center -> center
                bodyHeight > maxHeight -> maxHeight
                else -> bodyHeight
            }
        }

        /**
         * A screen opened with a back button is modal; the default entry is not.
         */
        override val isModal: Boolean
            get() = showBackButton
        override val isCacheable: Boolean
            get() = true

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Exactly one byte is written, and createFromParcel reads exactly one back, so the two
            // must change together if fields are added.
            dest.writeByte(if (showBackButton) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    return BackStackEntry(source.readByte() != 0.toByte())
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
