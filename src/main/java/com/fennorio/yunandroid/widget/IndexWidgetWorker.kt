/*
 * Schedules a WorkManager job that reloads widget data and redraws this app's home-screen widgets
 * every 30 minutes. enqueue registers one unique periodic request, and cancel removes it by the
 * same name. Each run calls setWidgetState, which loads data first and then renders and pushes a
 * layout to every widget id of each provider in the package. A failed run is retried until
 * runAttemptCount reaches 10.
 */
package com.fennorio.yunandroid.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.fennorio.yunandroid.R
import widgetsupport.WidgetDataLoader
import widgetsupport.WidgetRenderer
import java.time.Duration

/**
 * 调用[enqueue]时将会每隔30分钟执行一次渲染
 */
class IndexWidgetWorker(
    private val appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {


    companion object {
        /**
         * Both enqueue and cancel use this one name, so cancel stops exactly the work that enqueue
         * scheduled.
         */
        private val uniqueWorkName = IndexWidgetWorker::class.java.simpleName

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
        }

        fun enqueue(
            context: Context
        ) {
            // 已安排的同名Work会被替换
            val workManager = WorkManager.getInstance(context)
            val request = PeriodicWorkRequestBuilder<IndexWidgetWorker>(Duration.ofMinutes(30)).build()
            workManager.enqueueUniquePeriodicWork(
                uniqueWorkName,
                ExistingPeriodicWorkPolicy.REPLACE,
                request
            )
        }
    }

    override suspend fun doWork(): Result {
        return try {
            setWidgetState()
            Result.success()
        } catch (error: Exception) {
            // runAttemptCount is 0 on the first run, so a failure at count 9 still retries, while
            // a failure at count 10 returns failure.
            if (this.runAttemptCount < 10) {
                // 如果还不到10次重试则重试Work
                Result.retry()
            } else {
                // 如果已经10次都没成功就返回失败
                Result.failure()
            }
        }
    }

    /**
     * A failure in loading or rendering reaches doWork and triggers the retry logic.
     */
    private suspend fun setWidgetState() {

        // 1.拿到数据
        WidgetDataLoader.load(appContext)

        // 2.拿到该应用程序下所有的appWidgetProvider
        val packageName = appContext.packageName
        val appWidgetManager = AppWidgetManager.getInstance(appContext)
        appWidgetManager.getInstalledProvidersForPackage(packageName, null)
            .forEach {
                val appWidgetIds =
                    AppWidgetManager.getInstance(appContext).getAppWidgetIds(it.provider)
                // 3.更新widget
                val views = RemoteViews(packageName, R.layout.app_widget)
                // A fresh RemoteViews is filled for each provider, so each update carries a
                // complete layout.
                WidgetRenderer.render(
                    views,
                    appContext
                )
                // A failed update is only logged, so the loop continues and the run still counts
                // as a success.
                try {
                    appWidgetManager.updateAppWidget(
                        appWidgetIds, views
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }
}
