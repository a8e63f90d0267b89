package coroutines

import kotlinx.coroutines.Deferred

// Renamed coroutine types that callers use without type arguments: each is a Deferred of any result.
typealias ApiCall = Deferred<*>
typealias CoroutineJob = Deferred<*>
typealias Channel = Deferred<*>
