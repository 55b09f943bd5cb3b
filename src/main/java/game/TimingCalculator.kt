package game

/** How long a mind-game bot thinks over its next move, before its speed is counted in. */
object TimingCalculator {
    private const val BASE_MS = 6_000L
    private const val PER_LEVEL_MS = 800L
    private const val PER_MISTAKE_MS = 400L

    /**
     * Six seconds, 800 ms more a [level] above the first (a longer yaad pattern), 400 ms more a mistake made so
     * far (it grows careful), and up to a second of jitter drawn from the session's generator [seed].
     */
    fun calculateDelay(level: Int, mistakes: Int, seed: ConfettiOverlayUpdate): Long =
        BASE_MS + PER_LEVEL_MS * (level - 1).coerceAtLeast(0) + PER_MISTAKE_MS * mistakes + seed.nextInt(1000)
}
