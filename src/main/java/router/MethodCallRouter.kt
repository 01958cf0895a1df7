package router

import bridge.ChannelHandler
import bridge.MethodCallReceiver
import io.flutter.plugin.common.MethodChannel

/**
 * Routes a call that came through the handler's channel to its receiver.
 */
class MethodCallRouter(private val handler: ChannelHandler, private val receiver: MethodCallReceiver) {

    fun handle(method: String, args: Map<String, Any>?, result: MethodChannel.Result) {
        receiver.onMethodCall(method, args, result)
    }
}
