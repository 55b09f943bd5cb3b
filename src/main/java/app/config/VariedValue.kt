package app.config

/** A value that varies by up to [spread] around [base]; a disabled one is 0. */
data class VariedValue(val base: Float, val spread: Float, val enabled: Boolean = true)

/** The settings of a particle emitter the reconnect overlay can run as. */
class EmitterConfig
