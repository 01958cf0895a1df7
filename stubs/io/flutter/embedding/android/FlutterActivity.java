// Stand-in for the Flutter engine's Android embedding: no engine runs and nothing is drawn here.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this, "main", "/");
        }
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** The host's configure hook, called once the engine is in place. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The activity as its Context. */
    public Context getContext() {
        return this;
    }
}
