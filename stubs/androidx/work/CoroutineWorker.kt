// Replaces androidx.work's CoroutineWorker: a worker whose suspend doWork says how the run went.
package androidx.work

import android.content.Context

abstract class CoroutineWorker(appContext: Context, private val params: WorkerParameters) {

    val runAttemptCount: Int
        get() = params.runAttemptCount

    abstract suspend fun doWork(): Result

    enum class Result {
        SUCCESS, RETRY, FAILURE;

        companion object {
            fun success() = SUCCESS
            fun retry() = RETRY
            fun failure() = FAILURE
        }
    }
}
