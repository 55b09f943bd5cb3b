/*
 * Receives WebRTC events for one peer connection and turns two of them into work for VoiceManager.
 * Each locally gathered ICE candidate is sent to that peer as a voice_ice signal. A FAILED or
 * CLOSED connection is dropped from the manager's connection map, and the peer list is reported
 * again. All other callbacks are left empty.
 */
package voice

import logging.Logger
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

class PeerObserver(
    private val manager: VoiceManager,
    private val peerId: String,
) : PeerConnection.Observer {

    override fun onIceCandidate(candidate: IceCandidate) {
        // The field names are the ones VoiceManager's voice_ice handler reads back, and 'to'
        // addresses this observer's peer.
        manager.signaling.emit("voice_ice", JSONObject()
            .put("to", peerId)
            .put("candidate", candidate.sdp)
            .put("sdpMid", candidate.sdpMid)
            .put("sdpMLineIndex", candidate.sdpMLineIndex)
        )
    }

    override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
        Logger.debug("Voice peer $peerId → $newState")
        if (newState == PeerConnection.PeerConnectionState.FAILED ||
            newState == PeerConnection.PeerConnectionState.CLOSED
        ) {
            // remove returns null if stop or voice_leave already took the entry, so this path
            // closes a map entry at most once; close errors are swallowed.
            manager.connections.remove(peerId)?.let {
                runCatching { it.close() }
            }
            // Listeners are told even when the entry was already gone.
            manager.notifyPeersChanged()
        }
    }

    override fun onSignalingChange(newState: PeerConnection.SignalingState) {}
    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {}
    override fun onAddStream(stream: MediaStream?) {}
    override fun onRemoveStream(stream: MediaStream?) {}
    override fun onDataChannel(channel: DataChannel?) {}
    override fun onRenegotiationNeeded() {}
    override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {}
    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {}
    override fun onIceConnectionReceivingChange(receiving: Boolean) {}
    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {}
}
