/*
 * Fixed roster of fourteen bots, four each in NOVICE, AMATEUR and EXPERT and two in MASTER, with
 * lookup by tier and unlock rules that depend on which tiers the player has beaten.
 */
package game

object BotRoster {
    /**
     * Six values, the first being 0.0; none of the functions here read them.
     */
    val MULTIPLIERS = doubleArrayOf(0.0, 2.0, 3.0, 4.2, 5.6, 7.0)

    /**
     * Returns a new list in BOTS order, so ratings ascend within a tier.
     */
    fun botsByTier(tier: Difficulty2): ArrayList<MindBot> = BOTS.filterTo(ArrayList()) { it.tier == tier }

    /**
     * NOVICE and AMATEUR are always open; EXPERT opens once AMATEUR, EXPERT or MASTER is beaten,
     * and MASTER only once EXPERT or MASTER is. The when has no else, so it must cover every
     * Difficulty2 value.
     */
    fun isTierUnlocked(tier: Difficulty2, beaten: Set<Difficulty2>): Boolean = when (tier) {
        Difficulty2.NOVICE,
        Difficulty2.AMATEUR -> true
        Difficulty2.EXPERT -> beaten.contains(Difficulty2.AMATEUR)
                || beaten.contains(Difficulty2.EXPERT)
                || beaten.contains(Difficulty2.MASTER)
        Difficulty2.MASTER -> beaten.contains(Difficulty2.EXPERT) || beaten.contains(Difficulty2.MASTER)
    }

    // 1 NOVICE · 2 NOVICE · 3 NOVICE · 4 NOVICE · 5 AMATEUR · 6 AMATEUR · 7 AMATEUR · 8 AMATEUR
    // 9 EXPERT · 10 EXPERT · 11 EXPERT · 12 EXPERT · 13 MASTER · 14 MASTER
    val BOTS = listOf(
        MindBot("raju", "Raju", 1000, Difficulty2.NOVICE, 0xFF2BC274, 0, 2, 2, 2, 1),
        MindBot("pinky", "Pinky", 1060, Difficulty2.NOVICE, 0xFFE0559B, 1, 2, 3, 2, 2),
        MindBot("chotu", "Chotu", 1130, Difficulty2.NOVICE, 0xFFFF8A24, 2, 3, 2, 2, 3),
        MindBot("golu", "Golu", 1190, Difficulty2.NOVICE, 0xFF4A86F5, 3, 2, 2, 3, 4),
        MindBot("bittu", "Bittu", 1300, Difficulty2.AMATEUR, 0xFF22B8A7, 4, 3, 3, 3, 0),
        MindBot("munni", "Munni", 1400, Difficulty2.AMATEUR, 0xFFB06AF0, 5, 3, 4, 3, 0),
        MindBot("pappu", "Pappu", 1500, Difficulty2.AMATEUR, 0xFFE8453C, 6, 4, 3, 3, 0),
        MindBot("sonu", "Sonu", 1580, Difficulty2.AMATEUR, 0xFF5A33D6, 7, 4, 3, 4, 0),
        MindBot("guddu", "Guddu", 1660, Difficulty2.EXPERT, 0xFF1FA45B, 8, 4, 4, 4, 0),
        MindBot("tinku", "Tinku", 1760, Difficulty2.EXPERT, 0xFFF5B000, 9, 5, 4, 3, 0),
        MindBot("rani", "Rani", 1860, Difficulty2.EXPERT, 0xFFD43F8D, 10, 4, 5, 4, 0),
        MindBot("dabbu", "Dabbu", 1960, Difficulty2.EXPERT, 0xFF2F6FED, 11, 5, 4, 5, 0),
        MindBot("masterji", "Masterji", 2150, Difficulty2.MASTER, 0xFF171747, 12, 5, 5, 4, 0),
        MindBot("dadi", "Dadi", 2400, Difficulty2.MASTER, 0xFF8A3FFC, 13, 5, 5, 5, 0)
    )
}
