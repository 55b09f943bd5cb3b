package app.tasks

import app.game2.RoomRemover

/**
 * app/ui/game's SwitchInvoker kind 28 under the name the offline rooms give it: once the room's socket
 * is disposed, the room [target] (its id) leaves the registry.
 */
class SendGameInviteContinuation(val target: Any?, val caseIndex: Int) : () -> Unit {
    override fun invoke() {
        if (caseIndex == 28) RoomRemover(target as String)
    }
}
