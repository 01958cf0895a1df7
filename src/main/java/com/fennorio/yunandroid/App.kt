package com.fennorio.yunandroid

import android.app.Application
import bridge.MethodCallReceiver
import io.flutter.plugin.common.MethodChannel
import loader.EngineHolder

class App : Application(), MethodCallReceiver {

    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun engineComponent(): EngineHolder = EngineHolder.instance()

    /**
     * Screen calls that no screen handles end here; the app knows none of them.
     */
    override fun onMethodCall(method: String, args: Map<String, Any>?, result: MethodChannel.Result) {
        result.notImplemented()
    }
}
