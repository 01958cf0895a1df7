// Replaces androidx.work's periodic work request: the worker class and how often it runs.
package androidx.work

import java.time.Duration

class PeriodicWorkRequest(val workerClass: Class<out CoroutineWorker>, val repeatInterval: Duration) {

    class Builder(private val workerClass: Class<out CoroutineWorker>, private val repeatInterval: Duration) {
        fun build() = PeriodicWorkRequest(workerClass, repeatInterval)
    }
}

inline fun <reified W : CoroutineWorker> PeriodicWorkRequestBuilder(repeatInterval: Duration) =
    PeriodicWorkRequest.Builder(W::class.java, repeatInterval)
