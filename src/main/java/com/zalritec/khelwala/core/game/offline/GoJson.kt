package com.zalritec.khelwala.core.game.offline

/** The offline room's JSON reading (see app.game2's parseJson). */
object GoJson {
    /** Text that is no JSON, or not of the shape expected, at [offset]. */
    class ParseException(message: String, val offset: Int) : Exception(message)
}
