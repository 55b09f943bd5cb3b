package app.jodo

import game.MindBot

/** The bot a mind duel's result card shows beside the result: the bot played, or none (online, pass and play). */
typealias JodoResult = MindBot?
