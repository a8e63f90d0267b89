package com.android.billingclient.api

import android.app.Activity
import io.sentry.android.ndk.a_2

/** The landscape side-panel layout test, inlined with its null-check names: a forwarder to a_2.q. */
object LandscapeLayoutCheck {
    @JvmStatic fun c(activity: Activity, @Suppress("UNUSED_PARAMETER") name: String, @Suppress("UNUSED_PARAMETER") resourcesName: String): Boolean =
        a_2.q(activity.resources)
}
