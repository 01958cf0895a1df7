package router

/**
 * The calls between a screen and Dart: Dart's pop closes the screen, initData hands Dart its data.
 */
enum class RouteAction {
    pop,
    initData
}
