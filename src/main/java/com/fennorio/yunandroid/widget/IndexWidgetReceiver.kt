package com.fennorio.yunandroid.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.fennorio.yunandroid.R
import widgetsupport.WidgetRenderer

/**
 * The home-screen widget. The first placed widget starts the periodic refresh, the last removed one
 * stops it.
 */
class IndexWidgetReceiver : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.app_widget)
        WidgetRenderer.render(views, context)
        appWidgetManager.updateAppWidget(appWidgetIds, views)
    }

    override fun onEnabled(context: Context) {
        IndexWidgetWorker.enqueue(context)
    }

    override fun onDisabled(context: Context) {
        IndexWidgetWorker.cancel(context)
    }
}
