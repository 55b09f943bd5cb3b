package game

/** State of the SplitMix64 generator that Operators.pickRandom steps. */
class ConfettiOverlayUpdate(var state: Long)
