package com.fennorio.yunandroid

import bridge.ChannelHandler
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The Dart side of an engine, for tests and the start example: its calls to the app, the app's replies.
 */
class Reply : MethodChannel.Result {
    var answer: String? = null

    override fun success(result: Any?) {
        answer = "success $result"
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answer = "error $errorCode $errorMessage"
    }

    override fun notImplemented() {
        answer = "notImplemented"
    }
}

fun FlutterEngine.call(method: String, args: Any?): Reply =
    Reply().also { dartExecutor.binaryMessenger.send(ChannelHandler.channelName, MethodCall(method, args), it) }

/** Listens on the app's channel: what the app sends to Dart lands in the returned list. */
fun FlutterEngine.listen(): MutableList<MethodCall> =
    mutableListOf<MethodCall>().also { calls -> dartExecutor.binaryMessenger.setDartHandler(ChannelHandler.channelName) { calls += it } }
