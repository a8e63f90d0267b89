package com.android.billingclient.api

/** lazy and setOf that the obfuscator renamed: forwarders to the Kotlin standard library. */
object z_2 {
    @JvmStatic fun <T> b(initializer: () -> T): Lazy<T> = lazy(initializer)
    @JvmStatic fun <T> d(element: T): Set<T> = setOf(element)
    @JvmStatic fun <T> e(elements: Array<out T>): Set<T> = setOf(*elements)
}
