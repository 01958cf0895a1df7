package com.fennorio.yunandroid

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.widget.TextView
import com.fennorio.yunandroid.widget.IndexWidgetReceiver
import org.robolectric.Shadows.shadowOf

/** Installs IndexWidgetReceiver's widget as the launcher would and places one; returns its id. */
fun placeWidget(context: Context): Int {
    val manager = shadowOf(AppWidgetManager.getInstance(context))
    val info = AppWidgetProviderInfo().apply {
        provider = ComponentName(context, IndexWidgetReceiver::class.java)
        initialLayout = R.layout.app_widget
    }
    manager.addInstalledProvider(info)
    manager.addInstalledProvidersForProfile(null, info)
    return manager.createWidget(IndexWidgetReceiver::class.java, R.layout.app_widget)
}

fun shownCount(context: Context, id: Int): String =
    shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById<TextView>(R.id.unReadMessageCount)!!.text.toString()
