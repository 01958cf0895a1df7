// Stand-in for the Flutter engine: it keeps where Dart would start and carries channel calls.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final String entrypoint;
    private final String initialRoute;
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context, String entrypoint, String initialRoute) {
        this.entrypoint = entrypoint;
        this.initialRoute = initialRoute;
    }

    public String getEntrypoint() {
        return entrypoint;
    }

    public String getInitialRoute() {
        return initialRoute;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
