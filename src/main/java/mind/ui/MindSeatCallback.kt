/*
 * Runs one of several parameterless actions on an untyped receiver, picked by an integer kind and
 * cast per kind. Kinds 0 to 4 drive a DuelController: they advance a quiz or edit its grid slots
 * through undo and redo stacks, and return Unit. Higher kinds report on the current thread and
 * return a Boolean.
 */
package mind.ui

import android.os.Looper
import com.zalritec.khelwala.core.model.GameType
import kotlinx.coroutines.flow.update

/** Parameterless actions bound to a receiver, selected by [kind]. */
class MindSeatCallback(
    private val kind: Int,
    private val receiver: Any,
) : Function0<Any> {

    /**
     * Any unlisted kind, including 5 to 7, falls into the else branch and returns whether the
     * current thread is not the main looper's thread.
     */
    override fun invoke(): Any = when (kind) {
        0 -> {
            // Move to the next question of a running calculation quiz.
            val controller = receiver as DuelController
            val state = controller.state
            val value = state.value
            if (DuelController.isRunning(value) && value.game == GameType.HISAAB) {
                val index = value.qIndex
                // The last question has index size - 1, so with 5 questions the advance stops at
                // index 4.
                if (index < value.questions.size - 1) {
                    state.update { it.copy(qIndex = it.qIndex + 1, input = "") }
                    // Passes the index from before the increment.
                    controller.onNextQuestion(index)
                }
            }
            Unit
        }
        1 -> {
            val controller = receiver as DuelController
            if (DuelController.canEdit(controller)) {
                val undoStack = controller.undoStack
                if (!undoStack.isEmpty()) {
                    // Pushes the current slots onto the redo stack before restoring the popped
                    // undo snapshot, so an undo followed by a redo gives back the same slots.
                    controller.redoStack.addLast(controller.state.value.slots)
                    controller.restoreSlots(-1, undoStack.removeLast())
                }
            }
            Unit
        }
        2 -> {
            val controller = receiver as DuelController
            if (DuelController.canEdit(controller)) {
                // Fills all nine slots with -1, which MindUi counts as empty.
                controller.setSlots(-1, List(9) { -1 })
            }
            Unit
        }
        3 -> {
            val controller = receiver as DuelController
            if (DuelController.canEdit(controller)) {
                val redoStack = controller.redoStack
                if (!redoStack.isEmpty()) {
                    controller.undoStack.addLast(controller.state.value.slots)
                    controller.restoreSlots(-1, redoStack.removeLast())
                }
            }
            Unit
        }
        4 -> {
            (receiver as DuelController).onReset()
            Unit
        }
        // Thread checks by executor thread name and main looper.
        8 -> Thread.currentThread().name.startsWith("Firebase Background Thread #", false)
        9 -> Thread.currentThread().name.startsWith("Firebase Blocking Thread #", false)
        else -> !Looper.getMainLooper().isCurrentThread
    }
}
