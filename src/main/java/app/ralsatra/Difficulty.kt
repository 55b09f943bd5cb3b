package app.ralsatra

/**
 * Strength of the computer opponent: the AI planner's striker positions tried ([angleSteps]), the best candidates
 * kept ([topCount]) and random shots added ([randomCount]), the rollouts of the top four ([rollouts]), and the
 * Gaussian jitter of its angle (16-bit units, 182 to the degree: [aimJitter]) and power (of 1000: [angleJitter]).
 * The planner's cut window is ±15838 (about 87°) and its budget 900 ms; the values give the easy computer a wide
 * aim (about ±5°) and few looks, the hard one a half-degree aim, many positions and rollouts.
 */
enum class Difficulty(
    val angleSteps: Int,
    val topCount: Int,
    val randomCount: Int,
    val rollouts: Int,
    val aimJitter: Double,
    val angleJitter: Double,
) {
    EASY(5, 6, 2, 0, 900.0, 80.0),
    MEDIUM(9, 12, 4, 0, 350.0, 40.0),
    HARD(17, 24, 6, 3, 90.0, 15.0),
}
