/*
 * Drives the offer/answer exchange for one peer and picks its behaviour from step. For step 0 or
 * 1, a newly created offer or answer is set as the local description and sent to the peer. For
 * step 2, once the remote offer is applied, queued ICE candidates are flushed. An answer is then
 * created with a new step-1 observer, which sends it on.
 */
package voice

import org.json.JSONObject
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

class SdpObserver(
    private val manager: VoiceManager,
    private val peerId: String,
    private val connection: PeerConnection,
    name: String,
    // 0 = offer created, 1 = answer created, 2 = remote offer set (then creates the answer)
    private val step: Int,
) : NamedSdpObserver(name) {

    override fun onCreateSuccess(description: SessionDescription) {
        when (step) {
            0 -> {
                connection.setLocalDescription(NamedSdpObserver("setLocal(offer) $peerId"), description)
                // The offer is sent right after setLocalDescription is called, without waiting for
                // that call's result.
                manager.signaling.emit("voice_offer", JSONObject()
                    .put("to", peerId)
                    .put("sdp", description.description)
                )
            }
            1 -> {
                connection.setLocalDescription(NamedSdpObserver("setLocal(answer) $peerId"), description)
                manager.signaling.emit("voice_answer", JSONObject()
                    .put("to", peerId)
                    .put("sdp", description.description)
                )
            }
            else -> super.onCreateSuccess(description)
        }
    }

    override fun onSetSuccess() {
        if (step == 2) {
            // Flushing after the remote offer is in place lets candidates that arrived early be
            // added, since voice_ice queues them while remoteDescription is null.
            manager.flushIceCandidates(peerId)
            connection.createAnswer(
                SdpObserver(manager, peerId, connection, "createAnswer $peerId", step = 1),
                MediaConstraints(),
            )
        }
    }
}
