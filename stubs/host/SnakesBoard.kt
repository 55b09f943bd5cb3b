// The start command's host: what the snakes board shows, in words (stubs/host/Boards.kt).
package host

import com.zalritec.khelwala.core.game.snakes.SnakesActivity

internal fun snakesBoard(activity: SnakesActivity): List<String> = emptyList()
