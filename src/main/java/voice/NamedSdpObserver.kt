package voice

import logging.Logger
import org.webrtc.SessionDescription

/** An SDP step that only logs how it went, under [name]; [SdpObserver] acts on the steps it drives. */
open class NamedSdpObserver(private val name: String) : org.webrtc.SdpObserver {
    override fun onCreateSuccess(description: SessionDescription) {}

    override fun onSetSuccess() {}

    override fun onCreateFailure(error: String?) {
        Logger.warn("Voice $name failed: $error")
    }

    override fun onSetFailure(error: String?) {
        Logger.warn("Voice $name failed: $error")
    }
}
