/*
 * Holds the five arguments of a painter-drawing modifier and, when invoked, copies them into an
 * InspectorInfo for layout inspection tools.
 */
package app.ui.content

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.InspectorInfo

/**
 * Inspector info for the `content` modifier: its name and arguments.
 */
class ContentInspectorLambda(
    private val painter: ContentPainter,
    private val alignment: Alignment,
    private val contentScale: ContentScale,
    private val alpha: Float,
    private val colorFilter: ColorFilter?
) : Function1<InspectorInfo, Unit> {
    /**
     * Each property key matches its argument's name, and colorFilter is recorded even when it is
     * null.
     */
    override fun invoke(info: InspectorInfo) {
        info.name = "content"
        info.properties["painter"] = painter
        info.properties["alignment"] = alignment
        info.properties["contentScale"] = contentScale
        info.properties["alpha"] = alpha
        info.properties["colorFilter"] = colorFilter
    }
}
