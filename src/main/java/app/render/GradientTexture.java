/*
 * Lazily builds and caches one libGDX texture whose colour channels are white and whose alpha
 * carries a computed pattern. ensureTexture fills a byte array per pixel, copies it into an
 * RGBA8888 Pixmap, uploads it as a linear-filtered, edge-clamped Texture and disposes the Pixmap;
 * texture stays null until that succeeds.
 */
package app.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.ui.OverlayColors;
import com.badlogic.gdx.math.MathUtils;

public final class GradientTexture {
    public Texture texture;

    /*
     * Builds a 128x128 white texture once; its alpha is a soft diagonal sheen
     * with a bright band near the middle, faded out towards the edges.
     */
    public final void ensureTexture() {
        if (texture != null) {
            return;
        }
        Color baseColor = OverlayColors.baseColor;
        // 128 x 128 pixels x 4 RGBA bytes = 65536.
        byte[] bytes = new byte[65536];
        int offset = 0;
        for (int row = 0; row < 128; row++) {
            float size = 128;
            float v = (row + 0.5F) / size;
            for (int column = 0; column < 128; column++) {
                float u = (column + 0.5F) / size;
                float diagonal = (u + v) * 0.5F;
                float fade = 1.0F - diagonal;
                // Gaussian bump centred where (u + v) / 2 = 0.3; the edge factor reaches full
                // strength 0.06 in from each border, so u = 0.03 halves alpha.
                float band = (diagonal - 0.3F) / 0.07F;
                float alpha = MathUtils.clamp((0.09F * fade * fade + (float) Math.exp(-band * band) * 0.08F)
                        * MathUtils.clamp(Math.min(Math.min(u, 1.0F - u), Math.min(v, 1.0F - v)) / 0.06F, 0.0F, 1.0F), 0.0F,
                        1.0F);
                bytes[offset] = -1;
                bytes[offset + 1] = -1;
                int alphaOffset = offset + 3;
                bytes[offset + 2] = -1;
                offset += 4;
                // Rounds to nearest: alpha 0.5 gives 128.
                bytes[alphaOffset] = (byte) (int) (alpha * 255.0F + 0.5F);
            }
        }
        Pixmap pixmap = new Pixmap(128, 128, Pixmap.Format.RGBA8888);
        try {
            ByteBuffer pixels = pixmap.getPixels();
            ((Buffer) pixels).clear();
            pixels.put(bytes);
            ((Buffer) pixels).position(0);
            Texture created = new Texture(pixmap);
            Texture.TextureFilter filter = Texture.TextureFilter.Linear;
            created.setFilter(filter, filter);
            Texture.TextureWrap wrap = Texture.TextureWrap.ClampToEdge;
            created.setWrap(wrap, wrap);
            texture = created;
        } finally {
            // Disposed in finally so the Pixmap is freed even if Texture creation throws; texture
            // then stays null and the next call retries.
            pixmap.dispose();
        }
    }
}
