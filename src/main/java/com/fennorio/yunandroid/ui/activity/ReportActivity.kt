/*
 * Shows the report screen in a transparent Flutter activity with no transition animations. Once
 * the base setup is done, it passes the serializable map under report_data to Dart as initData.
 * When Dart pops with data set to true, it shows a confirmation toast.
 */
package com.fennorio.yunandroid.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.fennorio.yunandroid.base.activity.YMFlutterActivity
import router.RouteAction
import router.route
import io.flutter.plugin.common.MethodChannel

class ReportActivity : YMFlutterActivity() {

    companion object {
        const val reportDataKey = "report_data"
    }

    override fun beforePop(method: String, args: Map<String, Any>?, result: MethodChannel.Result) {
        // Only a Boolean true counts; a missing map, a missing key or any other value shows
        // nothing.
        if (args?.get("data") == true) {
            Toast.makeText(this, "举报已受理", Toast.LENGTH_SHORT).show()
        }
        super.beforePop(method, args, result)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.extras?.getSerializable(reportDataKey)
        getMethodHandler()?.route(RouteAction.initData.name, data as? Map<String, Any>)
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(0, 0)
    }

    override fun getRouteName(): String {
        return "report"
    }

}
