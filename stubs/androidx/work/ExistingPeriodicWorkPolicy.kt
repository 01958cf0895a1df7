// Replaces androidx.work's policy for a unique periodic work that is already scheduled.
package androidx.work

enum class ExistingPeriodicWorkPolicy {
    REPLACE
}
