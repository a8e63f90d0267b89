package com.google.android.play.core.assetpacks

import android.animation.ValueAnimator
import android.view.View
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.PI
import kotlin.math.sin

/** Tab helpers of the app that the obfuscator placed here. */
object l2_2 {
    /**
     * Shows one tab on [tabLayout], titled by the localized [titleKey] with [replacements] filled
     * in; the layout is detached from any pager first.
     */
    @JvmStatic fun h(tabLayout: SubPageTabLayout?, titleKey: String, vararg replacements: Pair<String, String>) {
        if (tabLayout == null) return
        tabLayout.getTitleKey = { titleKey }
        tabLayout.getTitleReplacements = { replacements.toMap() }
        tabLayout.detachViewPager()
    }

    // selector: tab icon wobble
    /** A wobble of [icon], [swings] half-turns back and forth that die down over 600 ms; the caller starts it. */
    @JvmStatic fun g(icon: View, swings: Int): ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 600
        addUpdateListener {
            val t = it.animatedValue as Float
            icon.rotation = (sin(t * swings * PI) * (1 - t) * 10).toFloat()
        }
    }

    /** Wobbles each tab icon 20 ms after a tap on an already selected tab. */
    @JvmStatic fun j(vararg icons: View?) {
        icons.filterNotNull().forEach { g(it, 6).apply { startDelay = 20; start() } }
    }
}
