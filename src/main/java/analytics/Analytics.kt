/*
 * Every event and screen call, under whichever name, ends in one of two Log.i writes tagged
 * Analytics. The instance aliases forward to trackEvent or trackScreen, and each static companion
 * form calls trackEvent on the instance passed in, so a change to how events are recorded is made
 * in those two methods alone.
 */
package analytics

import android.util.Log

/**
 * The SDK's analytics: screen views and (category, action) events, written to the log. The
 * companion forms take the service as first argument: `Analytics.trackEvent(analytics, c, a)`.
 */
class Analytics {

    fun trackEvent(category: String, action: String) {
        Log.i(TAG, "event: $category / $action")
    }

    fun track(category: String, action: String) = trackEvent(category, action)

    fun trackAction(category: String, action: String) = trackEvent(category, action)

    fun logEvent(category: String, action: String) = trackEvent(category, action)

    fun trackScreen(name: String) {
        Log.i(TAG, "screen: $name")
    }

    fun trackScreenView(name: String) = trackScreen(name)

    /**
     * Prefixes the label, so a label of 3 is logged as screen: Tutorial 3.
     */
    fun trackTutorialSlideView(label: String) = trackScreen("Tutorial $label")

    companion object {
        private const val TAG = "Analytics"

        // @JvmStatic lets Java callers write Analytics.trackEvent(analytics, category, action)
        // without the Companion qualifier.
        @JvmStatic
        fun trackEvent(analytics: Analytics, category: String, action: String) = analytics.trackEvent(category, action)

        @JvmStatic
        fun track(analytics: Analytics, category: String, action: String) = analytics.trackEvent(category, action)

        @JvmStatic
        fun logEvent(analytics: Analytics, category: String, action: String) = analytics.trackEvent(category, action)

        @JvmStatic
        fun report(analytics: Analytics, category: String, action: String) = analytics.trackEvent(category, action)

        @JvmStatic
        fun sendEvent(analytics: Analytics, category: String, action: String) = analytics.trackEvent(category, action)

        @JvmStatic
        fun action(analytics: Analytics, category: String, action: String) = analytics.trackEvent(category, action)
    }
}
