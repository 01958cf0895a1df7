package executor

/**
 * Where the engines start in Dart.
 */
class EngineOptions {

    fun entrypoint(): String = "main"

    class EngineArgs(val entrypoint: String, val initialRoute: String)
}
