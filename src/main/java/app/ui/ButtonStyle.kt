package app.ui

import com.badlogic.gdx.graphics.Color

/**
 * Colours of the libGDX popup buttons (drawn by PopupShapes): the face, the lip
 * (the darker slab under the face), the ring around it and the label.
 * Colours are RGBA8888.
 */
enum class ButtonStyle(
    val faceColor: Color,
    val lipColor: Color,
    val ringColor: Color,
    val textColor: Color,
) {
    PRIMARY(Color(0xFFC531FF.toInt()), Color(0xD99A00FF.toInt()), Color(0xFFE08AFF.toInt()), Color(0x1C1A33FF.toInt())),
    PURPLE(Color(0x7A4DFFFF.toInt()), Color(0x4A27C2FF.toInt()), Color(0x9B7BFFFF.toInt()), Color(0xFFFFFFFF.toInt())),
    WHITE(Color(0xFFFFFFFF.toInt()), Color(0xCFC6E3FF.toInt()), Color(0xDAD2ECFF.toInt()), Color(0x1C1A33FF.toInt())),
    DANGER(Color(0xE5484DFF.toInt()), Color(0xB32F34FF.toInt()), Color(0xF26B6FFF.toInt()), Color(0xFFFFFFFF.toInt())),
    ;

    companion object {
        /** The game socket's waits before each of its 15 reconnect attempts, in ms. */
        val reconnectDelays = longArrayOf(500, 1000, 2000, 3000, 5000, 5000, 5000, 8000, 8000, 8000, 10000, 10000, 15000, 15000, 15000)
    }
}
