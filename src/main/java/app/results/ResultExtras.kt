package app.results

import game.MindBot

/** How a mind duel's result card names a bot (MindViewModel.displayName: its roster name, else its own). */
typealias ResultExtras = (MindBot) -> String
