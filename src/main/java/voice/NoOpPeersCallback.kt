/*
 * Stands in as a peers-changed callback that ignores every update.
 */
package voice

internal object NoOpPeersCallback : (Set<String>) -> Unit {
    override fun invoke(peers: Set<String>) {}
}
