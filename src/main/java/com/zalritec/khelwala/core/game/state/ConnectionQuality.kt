package com.zalritec.khelwala.core.game.state

/** Network connection quality indicator */
enum class ConnectionQuality {
    /**
     * Listed best to worst; reordering changes ordinal and compareTo results.
     */
    EXCELLENT,
    GOOD,
    FAIR,
    POOR,
    DISCONNECTED,
}
