// Stand-in for Anko's doAsyncResult (org.jetbrains.anko): runs the block on a background thread and returns its Future.
package org.jetbrains.anko

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

fun <T, R> T.doAsyncResult(task: T.() -> R): Future<R> {
    val receiver = this
    return executor.submit(Callable { receiver.task() })
}
