package app.dispatch

/** The game fonts' sizes ([Assets]' small, medium, large, extra-large and body fonts). */
enum class FontSize { SMALL, MEDIUM, LARGE, XLARGE, BODY }
