package app.ui.util

import tasks.JobHandle

/**
 * Awaits the job, then runs onComplete; its return value is discarded.
 */
suspend fun <Z> PromiseAlwaysCoroutine(p: JobHandle<*>, onComplete: () -> Z) {
    try {
        p.await()
    } catch (e: Exception) {
        // failures are ignored; onComplete runs either way
    } finally {
        onComplete()
    }
}
