// Stand-in for WebRTC's RtpSender (see package-info.java): what PeerConnection.addTrack returns.
package org.webrtc;

public class RtpSender {
    private final MediaStreamTrack track;

    RtpSender(MediaStreamTrack track) { this.track = track; }

    public MediaStreamTrack track() { return track; }
}
