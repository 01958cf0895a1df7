// Stand-in for the Flutter engine's messenger: it carries method calls by channel name between the
// app's handlers and the Dart side, which here is whoever holds the engine (the start example, tests).
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, Consumer<MethodCall>> dartHandlers = new HashMap<>();
    /** Calls sent to a Dart channel before Dart listens on it wait here, as the engine buffers them. */
    private final Map<String, List<MethodCall>> pending = new HashMap<>();

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void sendToDart(String channel, MethodCall call) {
        Consumer<MethodCall> handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.accept(call);
        } else {
            pending.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
        }
    }

    /** The Dart side listens on a channel, and first gets what waited for it. */
    public void setDartHandler(String channel, Consumer<MethodCall> handler) {
        dartHandlers.put(channel, handler);
        List<MethodCall> calls = pending.remove(channel);
        if (calls != null) {
            calls.forEach(handler);
        }
    }

    /** The Dart side calls the app's handler of a channel. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
