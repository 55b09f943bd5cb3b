package app.ralsatra

/**
 * The board edge a seat shoots from. With four players the seat number is the ordinal
 * (`values()[seat]`), so the order is the seating order round the board.
 */
enum class Side { BOTTOM, RIGHT, TOP, LEFT }
