package promise

import kotlinx.coroutines.Deferred

// A pending API call.
typealias ApiCall<T> = Deferred<T>
