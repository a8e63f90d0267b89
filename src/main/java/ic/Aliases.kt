package ic

// kotlinx.coroutines types under the names the obfuscator gave them.
typealias g0_2<T> = kotlinx.coroutines.Deferred<T>
typealias p_2<T> = kotlinx.coroutines.CompletableDeferred<T>
typealias o_2<T> = kotlinx.coroutines.CompletableDeferred<T>
typealias h0_2<T> = kotlinx.coroutines.Deferred<T>
