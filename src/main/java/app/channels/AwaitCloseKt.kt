/*
 * Suspends a producer coroutine until its channel closes or it is cancelled, then runs onClose in
 * both cases.
 */
package app.channels

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

suspend fun awaitClose2(producer: ProducerScope<*>, onClose: () -> Unit) {
    check(coroutineContext[Job] === producer) { "awaitClose() can only be invoked from the producer context" }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            producer.invokeOnClose { cont.resume(Unit) }
        }
    } catch (e: Throwable) {
        // Cleanup runs on cancellation too, then rethrows.
        onClose()
        throw e
    }
    onClose()
}
