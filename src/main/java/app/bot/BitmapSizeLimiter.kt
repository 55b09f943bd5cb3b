package app.bot

import android.graphics.ImageDecoder
import kotlin.math.min

/**
 * [ImageDecoder.OnHeaderDecodedListener] that caps the decoded bitmap size: when the shorter
 * edge is above 512 px the image is scaled so that edge becomes 512 px, with each side kept
 * at 256 px or more.
 */
class BitmapSizeLimiter : ImageDecoder.OnHeaderDecodedListener {

    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        // Software allocation keeps the decoded bitmap's pixels readable from the CPU.
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
        val maxDim = 512
        val minSize = 256
        val minEdge = min(info.size.width, info.size.height)
        // Images whose shorter edge is 512 px or less decode at their full size.
        if (minEdge > maxDim) {
            // Example: 2000x1000 gives minEdge 1000, scale 0.512, target 1024x512.
            val scale = maxDim.toFloat() / minEdge
            val w = (info.size.width * scale).toInt().coerceAtLeast(minSize)
            val h = (info.size.height * scale).toInt().coerceAtLeast(minSize)
            decoder.setTargetSize(w, h)
        }
    }
}
