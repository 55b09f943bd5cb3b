/*
 * Immutable value holding a dot's grid cell, pawn and creation time; equality, hash and text use
 * all four fields plus the constant alpha.
 */
package app.render;

import androidx.compose.foundation.b_2;

import composer.ComposerHelpers;

/* A fading dot left on the grid behind a moving pawn; its alpha is always 0.7. */
public final class TrailDot {
    public final int gridX;
    public final int gridY;
    public final int pawnId;
    public final float createdTime;

    /**
     * createdTime comes first here, unlike the field order.
     */
    public TrailDot(float createdTime, int gridX, int gridY, int pawnId) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.pawnId = pawnId;
        this.createdTime = createdTime;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrailDot)) {
            return false;
        }
        TrailDot trailDot = (TrailDot) obj;
        // Float.compare makes NaN equal to NaN and 0.0 unequal to -0.0, unlike ==.
        return this.gridX == trailDot.gridX && this.gridY == trailDot.gridY && this.pawnId == trailDot.pawnId && Float.compare(this.createdTime, trailDot.createdTime) == 0 && Float.compare(0.7f, 0.7f) == 0;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode(gridX) * 31 seeds the chain of helper calls over gridY, pawnId and
        // createdTime; the alpha term adds the same amount to every hash.
        return Float.hashCode(0.7f) + ComposerHelpers.hashFloat(this.createdTime, b_2.c(this.pawnId, b_2.c(this.gridY, Integer.hashCode(this.gridX) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TrailDot(gridX=");
        sb.append(this.gridX);
        sb.append(", gridY=");
        sb.append(this.gridY);
        sb.append(", pawnId=");
        sb.append(this.pawnId);
        sb.append(", createdTime=");
        return b_2.o(this.createdTime, ", alpha=0.7)", sb);
    }
}
