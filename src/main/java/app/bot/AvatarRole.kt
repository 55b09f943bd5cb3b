package app.bot

/**
 * The parts of the bot avatar mark by the colour they take; [AvatarPalette.roleColor]
 * picks the colour by ordinal: white rim, the bot's colour for the head, a darker
 * shade for the ears, a navy visor, white eyes and a yellow accent.
 */
internal enum class AvatarRole { RIM, HEAD, EAR, VISOR, EYE, ACCENT }
