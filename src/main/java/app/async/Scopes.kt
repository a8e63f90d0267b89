package app.async

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope

// Renamed coroutine names: the app-wide scope, the dispatchers tasks run on and a pending result.
typealias BackgroundScope = GlobalScope
typealias JobHandle<T> = Deferred<T>

object AppScopes {
    val global get() = GlobalScope
}

object TaskDispatchers {
    /** Blocking work such as network requests. */
    val background get() = Dispatchers.IO
}

object CoroutineContexts {
    val main get() = Dispatchers.Main
    val io get() = Dispatchers.IO
}
