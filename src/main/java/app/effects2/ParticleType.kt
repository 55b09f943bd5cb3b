package app.effects2

/** How a board effect's particle moves and is drawn. */
enum class ParticleType { BURST, CONFETTI, LEAF, RING, SMOKE, SPARK, STAR }
