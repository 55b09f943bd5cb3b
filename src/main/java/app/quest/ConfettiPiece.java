/*
 * Immutable value describing one confetti piece, with equality over all seven fields and a debug
 * string. Floats are compared with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f,
 * consistent with Float.hashCode in hashCode.
 */
package app.quest;

import androidx.compose.ui.graphics.Color;

// one confetti piece: launch angle, speed, spin, packed Color, size (w, h) and start delay.
public final class ConfettiPiece {
    public final float angle;
    public final float speed;
    public final float spin;
    /**
     * Packed Compose Color value, compared with Color.equals_impl0 and printed via
     * Color.toString_impl rather than as a raw long.
     */
    public final long color;
    public final float width;
    public final float height;
    public final float delay;

    public ConfettiPiece(float angle, float speed, float spin, long color, float width, float height, float delay) {
        this.angle = angle;
        this.speed = speed;
        this.spin = spin;
        this.color = color;
        this.width = width;
        this.height = height;
        this.delay = delay;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConfettiPiece)) {
            return false;
        }
        ConfettiPiece p = (ConfettiPiece) other;
        if (Float.compare(this.angle, p.angle) != 0 || Float.compare(this.speed, p.speed) != 0 || Float.compare(this.spin, p.spin) != 0
                || !Color.equals_impl0(this.color, p.color) || Float.compare(this.width, p.width) != 0 || Float.compare(this.height, p.height) != 0
                || Float.compare(this.delay, p.delay) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from angle's hash times 31, passes the running value to the helpers with speed,
        // spin, color, width and height in field order, then adds delay's hash last.
        int h = Float.hashCode(this.angle) * 31;
        h = C2.a_2.c(this.speed, h, 31);
        h = C2.a_2.c(this.spin, h, 31);
        h = androidx.compose.foundation.b_2.d(h, 31, this.color);
        h = C2.a_2.c(this.width, h, 31);
        h = C2.a_2.c(this.height, h, 31);
        return Float.hashCode(this.delay) + h;
    }

    @Override
    public final String toString() {
        String colorStr = Color.toString_impl(this.color);
        // The text begins with "Piece(" and labels width and height as w and h, so it does not
        // mirror the field names exactly.
        StringBuilder sb = new StringBuilder("Piece(angle=");
        sb.append(this.angle);
        sb.append(", speed=");
        sb.append(this.speed);
        sb.append(", spin=");
        sb.append(this.spin);
        sb.append(", color=");
        sb.append(colorStr);
        sb.append(", w=");
        sb.append(this.width);
        sb.append(", h=");
        sb.append(this.height);
        sb.append(", delay=");
        return androidx.compose.foundation.b_2.o(this.delay, ")", sb);
    }
}
