package loader

import android.content.Context
import executor.EngineOptions
import io.flutter.embedding.engine.FlutterEngine

/**
 * One per process: holds the engine options and creates each screen's engine.
 */
class EngineHolder private constructor() {

    companion object {
        private val holder = EngineHolder()

        fun instance(): EngineHolder = holder
    }

    private val options = EngineOptions()

    fun config(): EngineOptions = options

    fun createEngine(context: Context, args: EngineOptions.EngineArgs): FlutterEngine {
        return FlutterEngine(context, args.entrypoint, args.initialRoute)
    }
}
