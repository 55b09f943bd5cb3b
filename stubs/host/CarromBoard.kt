// The start command's host: what the carrom board shows, in words (stubs/host/Boards.kt).
package host

import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity

internal fun carromBoard(activity: RalsatraActivity): List<String> = emptyList()
