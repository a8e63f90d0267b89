package tasks

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope

// Renamed coroutine types: a pending API call, a cancellable job handle and the app-wide scope.
typealias ApiCall<T> = Deferred<T>
typealias JobHandle<T> = Deferred<T>
typealias AppScope = GlobalScope
