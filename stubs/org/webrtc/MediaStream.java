// Stand-in for WebRTC's MediaStream (see package-info.java), named by PeerConnection.Observer.
package org.webrtc;

public class MediaStream {
}
