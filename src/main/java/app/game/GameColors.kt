/*
 * Defines the fixed RGBA colors shared by the game's rendering code.
 */
package app.game

import com.badlogic.gdx.graphics.Color

/**
 * Shared color constants for game rendering.
 */
object GameColors {
    /**
     * Components are RGBA floats from 0 to 1, and alpha 1 makes each color fully opaque.
     */
    val emerald  = Color(0.13f, 0.77f, 0.37f, 1f)  // #22c55e
    val red      = Color(0.94f, 0.27f, 0.27f, 1f)  // #ef4444
    val amber    = Color(0.96f, 0.62f, 0.04f, 1f)  // #f59e0b
    val yellow   = Color(1.00f, 0.84f, 0.00f, 1f)  // gold
    val orange   = Color(1.00f, 0.50f, 0.00f, 1f)
    /**
     * This is the library's shared Color.CYAN object itself, not a new Color like the others.
     */
    val cyan: Color = Color.CYAN

    val slate    = Color(0.60f, 0.63f, 0.69f, 1f)
    val salmon   = Color(1.00f, 0.42f, 0.42f, 1f)
    val lightGreen = Color(0.40f, 1.00f, 0.40f, 1f)
    val brightRed = Color(1.00f, 0.15f, 0.15f, 1f)
    val brightYellow = Color(1.00f, 0.95f, 0.20f, 1f)

    /** The floating score's colour. */
    val scoreColor = yellow
}
