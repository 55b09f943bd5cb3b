/*
 * A streak event, emitted after a successful milestone claim, that carries the claim key and the
 * XP shown.
 */
package streak.ui

import streak.ui.StreakEvent as DialogAction

data class Claimed(val key: String, val xp: Int) : DialogAction
