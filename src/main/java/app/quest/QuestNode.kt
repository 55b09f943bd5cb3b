/*
 * Holds one quest node's game type and whether that game was won.
 */
package app.quest

data class QuestNode(val gameType: String, val won: Boolean)
