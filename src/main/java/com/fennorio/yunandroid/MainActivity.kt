/*
 * Bridges the Flutter UI to native Android features over one method channel. Dart calls in to
 * update the launcher badge, store widget data in the "app.widget" preferences, refresh or pin
 * home-screen widgets, and release a pending shortcut action. The channel is created in onCreate
 * and its handler is cleared in onDestroy, so calls reach this activity only between those points.
 * Shortcut intents go back to Dart as "shortcutItemAction", either when a new intent arrives or
 * once privacy consent is reported.
 */
package com.fennorio.yunandroid

import android.app.ActivityManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import badge.BadgeUpdater
import com.fennorio.yunandroid.widget.IndexWidgetReceiver
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import widgetsupport.WidgetRenderer

class MainActivity: FlutterActivity(), MethodChannel.MethodCallHandler {

    val channelName = "com.fennorio.flutter/native"

    var channel: MethodChannel? = null

    private fun handleShortcutIntent(intent: Intent?) {
        val action = intent?.action
        // The code is the text after the last slash, so action "a.b/scan" sends "scan". Actions
        // with no slash are ignored.
        if (action?.contains('/') == true) {
            val code = action.substringAfterLast('/')
            channel?.invokeMethod("shortcutItemAction", code)
        }
    }

    /**
     * Ignores the passed description and always sets a fixed label and icon. API 28 and later
     * accept the icon resource id, while older versions need a decoded bitmap.
     */
    override fun setTaskDescription(taskDescription: ActivityManager.TaskDescription?) {
        super.setTaskDescription(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ActivityManager.TaskDescription(
                    "示例应用",
                    R.drawable.ic_app_icon
                )
            } else {
                ActivityManager.TaskDescription(
                    "示例应用",
                    BitmapFactory.decodeResource(resources, R.drawable.ic_app_icon)
                )
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no engine is attached, channel stays null and every later invokeMethod call is
        // skipped.
        flutterEngine?.dartExecutor?.binaryMessenger?.let {
            channel = MethodChannel(it, channelName).apply {
                setMethodCallHandler(this@MainActivity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        channel?.setMethodCallHandler(null)
    }
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("TAG", "MainActivity.onMethodCall: ${call.method}, ${call.arguments}")
        when (call.method) {
            "agreedPrivacyAgreement" -> {
                // The cast throws if Dart sends a non-Boolean. The Int casts below behave the same
                // way.
                val isAgreed = call.arguments as Boolean
                if (isAgreed) {
                    // Replays the launch intent, so a shortcut that started the app is delivered
                    // only after consent.
                    handleShortcutIntent(intent)
                }
                result.success(true)
            }
            "updateBadge" -> {
                val count = call.arguments as Int
                BadgeUpdater.update(this, count)
                result.success(true)
            }
            "updateUserInfo" -> {
                getSharedPreferences("app.widget", MODE_PRIVATE).edit().apply {
                    // A missing key is stored as the string "null" through toString.
                    putString("baseUrl", (call.arguments as HashMap<*, *>)["base_url"].toString())
                    apply()
                }
                updateWidgets()
                result.success(true)
            }
            "updateUnReadMessageCount" -> {
                val count = call.arguments as Int
                getSharedPreferences("app.widget", MODE_PRIVATE).also { sp ->
                    if (count != sp.getInt("unReadMessageCount", 0)) {
                        sp.edit().apply {
                            putInt("unReadMessageCount", count)
                            apply()
                        }
                    }
                }
                updateWidgets()

                result.success(true)
            }

            "pinAppWidget" -> {
                // Only the first provider of this package is offered for pinning. With none,
                // nothing happens and success is still returned.
                AppWidgetManager.getInstance(this).getInstalledProvidersForPackage(packageName, null)
                    .firstOrNull()?.let {
                        requestPinWidget(it, this)
                    }
                result.success(true)
            }

            else -> result.notImplemented()
        }
    }

    private fun requestPinWidget(info: AppWidgetProviderInfo, context: Context) {
        val pinnedWidgetCallbackIntent = Intent(context, IndexWidgetReceiver::class.java)
        // Request code 0 reuses one PendingIntent for every pin request. It broadcasts to
        // IndexWidgetReceiver when the launcher confirms the pin.
        val successCallback = PendingIntent.getBroadcast(
            context,
            0,
            pinnedWidgetCallbackIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
        )
        AppWidgetManager.getInstance(context)
            .requestPinAppWidget(info.provider, null, successCallback)
    }

    private fun updateWidgets() {
        // Get reference to the WidgetManager
        val widgetManager = AppWidgetManager.getInstance(this)
        // Every provider gets the same app_widget layout rendered by WidgetRenderer. Providers
        // with no placed instances are skipped, and a render failure is only printed, so the
        // remaining providers still update.
        widgetManager.getInstalledProvidersForPackage(packageName, null).forEach {
            val widgetIds: IntArray = AppWidgetManager.getInstance(this).getAppWidgetIds(it.provider)
            if (widgetIds.isNotEmpty()) {
                try {
                    RemoteViews(packageName, R.layout.app_widget).apply {
                        WidgetRenderer.render(this, this@MainActivity)
                        widgetManager.updateAppWidget(widgetIds, this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Handles shortcuts while the activity is already running. Unlike the launch path, this path
     * does not wait for privacy consent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleShortcutIntent(intent)
    }
}
