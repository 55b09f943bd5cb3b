/*
 * Mutable label record that EffectsManager pools and refills in spawnText.
 */
package app.effects2

import com.badlogic.gdx.graphics.Color

class FloatingText {
    var x = 0f
    var y = 0f
    var text = ""
    var color: Color = Color.WHITE
    var radius = 0f
    var scale = 1f
    var enabled = false
}
