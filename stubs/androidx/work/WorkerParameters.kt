// Replaces androidx.work's WorkerParameters: what a worker is told about its run.
package androidx.work

class WorkerParameters(val runAttemptCount: Int)
