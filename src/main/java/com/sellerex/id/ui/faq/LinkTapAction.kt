/*
 * This is the callable FaqFragment gives to FaqLinkSpan. Each call tracks an analytics click
 * event, then passes the link to a_2.B when a_2.l returns an activity.
 */
package com.sellerex.id.ui.faq

import analytics.Analytics
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2

internal class LinkTapAction(val link: String, val fragment: FaqFragment) : () -> Unit{
    override fun invoke() {
        Analytics.trackEvent(SupercellId.sharedServices.analytics, "FAQ", "click")
        a_2.l(fragment)?.let { mainActivity ->
            a_2.B(mainActivity, link)
        }
    }

}
