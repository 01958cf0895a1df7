package router

import bridge.ChannelHandler

/**
 * Sends a call to Dart on the handler's channel.
 */
fun ChannelHandler.route(method: String, args: Map<String, Any>?) {
    channel.invokeMethod(method, args)
}
