package router

import io.flutter.plugin.common.MethodChannel

/**
 * Takes every call that arrives on a channel, arguments as Dart sent them.
 */
interface ChannelDispatcher {
    fun dispatchMethodCall(method: String, args: Any, result: MethodChannel.Result)
}
