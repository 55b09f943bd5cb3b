// Stand-in for WebRTC's RtpReceiver (see package-info.java), named by PeerConnection.Observer.
package org.webrtc;

public class RtpReceiver {
}
