package a0

import kotlinx.coroutines.CompletableDeferred

/** CompletableDeferred factories that the obfuscator renamed: forwarders to kotlinx.coroutines. */
object a_2 {
    @JvmStatic fun <T> c(): CompletableDeferred<T> = CompletableDeferred()
    @JvmStatic fun <T> b(value: T): CompletableDeferred<T> = CompletableDeferred(value)
}
