package app.account.screen

import app.intent.LaunchRequest

/**
 * Passes a new [LaunchRequest] of kind [IntentCategory.Default] to [callback]; every case does the same.
 */
internal class ActionLambda(
    private val callback: (LaunchRequest) -> Unit,
    private val caseIndex: Int,
) : () -> Unit {
    override operator fun invoke() {
        when (caseIndex) {
            0 -> callback(
                LaunchRequest().apply {
                    kind = IntentCategory.Default
                },
            )
            else -> callback(
                LaunchRequest().apply {
                    kind = IntentCategory.Default
                },
            )
        }
    }
}
