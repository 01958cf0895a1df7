/*
 * Hosts a Flutter screen on an engine it creates itself and answers Dart method calls through a
 * channel handler bound to that engine. Calls pass through MethodCallRouter back into
 * onMethodCall, where pop closes the activity and other methods go to the App instance. Engine and
 * handler are built lazily, once per activity.
 */
package com.fennorio.yunandroid.base.activity

import bridge.ChannelHandler
import bridge.MethodCallReceiver
import android.content.Context
import android.os.Bundle
import com.fennorio.yunandroid.App
import com.netease.nim.uikit.common.util.activity.ActivityFinishUtil
import loader.EngineHolder
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import executor.EngineOptions
import router.ChannelDispatcher
import router.MethodCallRouter
import router.RouteAction
import io.flutter.plugin.common.MethodChannel

open class YMFlutterActivity : FlutterActivity(), MethodCallReceiver, ChannelDispatcher {

    private var methodHandler: ChannelHandler? = null
    private var flutterEngine: FlutterEngine? = null

    /**
     * Throws if an override of getMethodHandler returns null.
     */
    final override fun dispatchMethodCall(method: String, args: Any, result: MethodChannel.Result) {
        // Arguments that are not a map are routed as null.
        MethodCallRouter(getMethodHandler()!!, this).handle(method, args as? Map<String, Any>, result)
    }

    override fun onMethodCall(method: String, args: Map<String, Any>?, result: MethodChannel.Result) {
        // beforePop runs before finish so subclasses can act while the activity is still live;
        // Dart then gets a null success reply.
        if (method == RouteAction.pop.name) {
            beforePop(method, args, result)
            finish()
            result.success(null)
        } else {
            App.instance.onMethodCall(method, args, result)
        }
    }

    open fun beforePop(method: String, args: Map<String, Any>?, result: MethodChannel.Result) {
        //no-op
    }

    open fun getMethodHandler(): ChannelHandler? {
        if (methodHandler == null) {
            // Building the handler pulls in the engine, creating it on first use.
            methodHandler = ChannelHandler(obtainFlutterEngine()!!, this)
        }
        return methodHandler
    }

    open fun getRouteName(): String {
        return "main"
    }

    open fun obtainFlutterEngine(): FlutterEngine? {
        if (flutterEngine == null) {
            // The initial route comes from getRouteName, so subclasses choose their screen by
            // overriding it, e.g. report in ReportActivity.
            val config = EngineOptions.EngineArgs(
                EngineHolder.instance().config().entrypoint(),
                getRouteName()
            )
            flutterEngine = (context.applicationContext as App).engineComponent().createEngine(this, config)
        }
        return flutterEngine
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        return obtainFlutterEngine()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so FlutterActivity reads a transparent background when it sets
        // up.
        intent.putExtra("background_mode", "transparent")
        super.onCreate(savedInstanceState)
        getMethodHandler()
        ActivityFinishUtil.addActivity(this)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Intentionally does nothing.
    }

    override fun onDestroy() {
        methodHandler?.dispose()
        super.onDestroy()
        ActivityFinishUtil.removeActivity(this)
    }

}
