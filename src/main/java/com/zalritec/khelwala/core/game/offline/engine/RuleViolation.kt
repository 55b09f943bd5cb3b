package com.zalritec.khelwala.core.game.offline.engine

/** An action the offline room's rules refuse, with its error [code]. */
class RuleViolation(val code: String, message: String) : Exception(message)
