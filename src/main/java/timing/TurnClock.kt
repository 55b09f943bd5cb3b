package timing

/** The offline room's engine, as the event broadcaster names it. */
typealias TurnClock = app.core.TaggedHolder
