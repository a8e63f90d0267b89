package com.android.billingclient.api

/** compareValues that the obfuscator renamed: a forwarder to the Kotlin standard library. */
object d0_2 {
    @JvmStatic fun <T : Comparable<*>> b(a: T?, b: T?): Int = compareValues(a, b)
}
