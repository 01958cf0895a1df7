// Replaces androidx.work's WorkManager: runs each unique periodic work on a background thread, at
// once and then every interval; a run that asks to retry runs again after a short wait.
package androidx.work

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WorkManager private constructor(private val context: Context) {

    private val scope = CoroutineScope(Dispatchers.IO)
    private val works = HashMap<String, Job>()

    @Synchronized
    fun enqueueUniquePeriodicWork(name: String, policy: ExistingPeriodicWorkPolicy, request: PeriodicWorkRequest) {
        // REPLACE, the only policy: what ran under this name stops.
        works.remove(name)?.cancel()
        works[name] = scope.launch {
            val constructor = request.workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
            while (true) {
                var attempt = 0
                while (constructor.newInstance(context, WorkerParameters(attempt)).doWork() == CoroutineWorker.Result.RETRY) {
                    attempt++
                    delay(RETRY_DELAY_MILLIS)
                }
                delay(request.repeatInterval.toMillis())
            }
        }
    }

    @Synchronized
    fun cancelUniqueWork(name: String) {
        works.remove(name)?.cancel()
    }

    companion object {
        private const val RETRY_DELAY_MILLIS = 1000L

        private var instance: WorkManager? = null

        // One per process, that is per application: a new application (each Robolectric test has
        // one) gets a new instance.
        @Synchronized
        fun getInstance(context: Context): WorkManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: WorkManager(app).also { instance = it }
        }
    }
}
