// Stand-in for WebRTC's DataChannel (see package-info.java), named by PeerConnection.Observer.
package org.webrtc;

public class DataChannel {
}
