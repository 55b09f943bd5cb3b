package app.physics

/** The drawn bodies, as RalsatraUi names them. */
typealias BodyState = app.state.PieceSnapshot
