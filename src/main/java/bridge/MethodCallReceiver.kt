package bridge

import io.flutter.plugin.common.MethodChannel

/**
 * Receives a call from Dart once it is routed, with its arguments as a map.
 */
interface MethodCallReceiver {
    fun onMethodCall(method: String, args: Map<String, Any>?, result: MethodChannel.Result)
}
