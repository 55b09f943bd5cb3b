package app.routing

import androidx.navigation.NamedNavArgument

/**
 * A destination of the navigation graph: its route pattern and its arguments. The graph registers
 * [state] with [config]; links are built on [route]. (The route objects of app/navigation extend it,
 * some under the name AbstractSessionController, with which R8 merged it.)
 */
open class Route(val route: String, val args: List<NamedNavArgument> = emptyList()) {
    /** The route pattern, as the graph registers it. */
    val state: String get() = route

    /** The arguments, as the graph registers them. */
    val config: List<NamedNavArgument> get() = args
}

/** [Route] with its arguments named as the session routes (mind, tic-tac-toe, hub, rooms) pass them. */
abstract class SessionRoute(route: String, arguments: List<NamedNavArgument>) : Route(route, arguments)
