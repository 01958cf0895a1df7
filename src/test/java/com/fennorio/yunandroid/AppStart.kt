package com.fennorio.yunandroid

import android.content.Intent
import bridge.ChannelHandler
import com.fennorio.yunandroid.ui.activity.ReportActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as Android does (App from the manifest, then MainActivity from the launcher intent) and
 * plays the Dart side: sends each [method, argument] pair of the property `calls` (a JSON array) to the
 * screen's channel and prints each reply and each call the app sends to Dart. With the property `report`
 * (a JSON object) it opens ReportActivity with that map as report_data instead.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWithTo(HashMap()) { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val report = System.getProperty("report")
        val engine = if (report == null) {
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            Robolectric.buildActivity(MainActivity::class.java, launch).setup().get().flutterEngine!!
        } else {
            val intent = Intent(app, ReportActivity::class.java).putExtra(ReportActivity.reportDataKey, plain(JSONObject(report)) as HashMap<*, *>)
            Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get().obtainFlutterEngine()!!
        }
        engine.dartExecutor.binaryMessenger.setDartHandler(ChannelHandler.channelName) {
            println("app -> dart: ${it.method} ${it.arguments}")
        }
        val calls = JSONArray(System.getProperty("calls", "[]"))
        for (i in 0 until calls.length()) {
            val method = calls.getJSONArray(i).getString(0)
            val args = plain(calls.getJSONArray(i).opt(1))
            println("dart -> app: $method $args, reply: ${engine.call(method, args).answer}")
        }
    }
}
