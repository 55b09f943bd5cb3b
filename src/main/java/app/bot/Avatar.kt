package app.bot

/**
 * What a player's avatar shows: a photo ([PhotoAvatar]) or an initial on a
 * colour ([InitialAvatar]).
 */
sealed class Avatar {
    companion object {
        /** A name's initial for the results' avatar circle. */
        fun initials(name: String?): String = app.helpers.initialOf(name)

        /** A bot seat's avatar colour. */
        fun avatarSeed(position: Int, image: String?): Long = util.AvatarUtils.seedOf(position, image)

        /** An avatar's image URL on [baseUrl], or null for a bare avatar key. */
        fun imageUrl(image: String?, baseUrl: String): String? = util.AvatarUtils.resolveUrl(image, baseUrl)

        /** Background colours of initial avatars, packed ARGB. */
        @JvmField
        val COLORS: List<Long> = listOf(
            0xFF7A4DFFL, // violet
            0xFF2F8CFFL, // blue
            0xFF2FBF5FL, // green
            0xFFFF9F1CL, // orange
            0xFFE5484DL, // red
            0xFF14B8A6L, // teal
            0xFFEC4899L, // pink
            0xFFB37A00L, // amber
        )

        /** The bot colours: four of [COLORS], one per bot seat (the list LazyProvider kind 0 builds). */
        val botAvatars: Lazy<List<Long>> = lazy { listOf(COLORS[0], COLORS[4], COLORS[2], COLORS[3]) }
    }
}
