package bridge

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import router.ChannelDispatcher

/**
 * Opens the app's channel on one engine and hands every call from Dart to the dispatcher.
 */
class ChannelHandler(engine: FlutterEngine, private val dispatcher: ChannelDispatcher) : MethodChannel.MethodCallHandler {

    companion object {
        const val channelName = "com.fennorio.flutter/native"
    }

    val channel = MethodChannel(engine.dartExecutor.binaryMessenger, channelName).apply {
        setMethodCallHandler(this@ChannelHandler)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Arguments that Dart left out arrive as an empty map.
        dispatcher.dispatchMethodCall(call.method, call.arguments ?: emptyMap<String, Any>(), result)
    }

    fun dispose() {
        channel.setMethodCallHandler(null)
    }
}
