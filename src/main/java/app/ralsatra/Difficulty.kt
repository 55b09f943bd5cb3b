package app.ralsatra

/** Strength of the computer opponent. */
enum class Difficulty { EASY, MEDIUM, HARD }
