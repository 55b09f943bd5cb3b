package app.ralsatra

/** Colour of a board piece: the two teams' coins and the queen. */
enum class Color { WHITE, BLACK, QUEEN }
