package app.heartbeat

import app.tictactoe2.Mark
import java.util.Locale

/** A tic-tac-toe mark as the game socket writes it; moved out of [CompatUtils], which is not in the build yet. */
object PlayerMarks {
        @JvmStatic
        fun parsePlayerMark(text: String?): Mark? {
            var mark: Mark? = null
            // Locale.ROOT keeps the uppercasing from depending on the device locale. Surrounding
            // spaces and case are ignored, and anything but X or O gives null.
            val cleaned = text?.trim()?.toString()?.uppercase(Locale.ROOT)
            if (cleaned == "X") {
                mark = Mark.X
            } else if (cleaned == "O") {
                mark = Mark.O
            }
            return mark
        }
}
