// The start command's host: what the ludo board shows, in words (stubs/host/Boards.kt).
package host

import com.zalritec.khelwala.core.game.GameActivity

internal fun ludoBoard(activity: GameActivity): List<String> = emptyList()
