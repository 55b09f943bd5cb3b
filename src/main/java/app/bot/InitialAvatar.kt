package app.bot

/**
 * Initial-letter avatar: a letter on a solid colour.
 */
data class InitialAvatar(

    /** The letter to draw. */
    val letter: String,

    /** Background color as a packed ARGB long. */
    val colorArgb: Long

) : Avatar() {
    /**
     * colorArgb prints as a decimal long, not as hex.
     */
    override fun toString(): String = "Initial(letter=$letter, colorArgb=$colorArgb)"
}
