package com.android.billingclient.api

import kotlin.math.roundToInt

/** Rounding and list copy that the obfuscator renamed: forwarders to the Kotlin standard library. */
object a0_2 {
    @JvmStatic fun h(value: Float): Int = value.roundToInt()
    @JvmStatic fun f(value: Double): Int = value.roundToInt()
    @JvmStatic fun <T> a(elements: Iterable<T>): List<T> = elements.toList()
}
