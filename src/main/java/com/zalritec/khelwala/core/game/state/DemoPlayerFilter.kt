package com.zalritec.khelwala.core.game.state

/**
 * Matches players whose id ends with `_demo`.
 */
internal object DemoPlayerFilter : (PlayerState) -> Boolean {
    /**
     * The suffix match is case-sensitive: "p1_demo" matches, but "p1_Demo" does not.
     */
    override fun invoke(p: PlayerState) = p.id.endsWith("_demo")
}
