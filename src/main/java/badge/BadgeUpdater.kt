package badge

import android.content.Context
import android.content.Intent

/**
 * Sets the count on the app's launcher icon through the broadcast that badge-capable launchers read.
 */
object BadgeUpdater {

    fun update(context: Context, count: Int) {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
        context.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE").apply {
            putExtra("badge_count", count)
            putExtra("badge_count_package_name", context.packageName)
            putExtra("badge_count_class_name", launcher?.className)
        })
    }
}
