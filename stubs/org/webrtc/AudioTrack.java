// Stand-in for WebRTC's AudioTrack (see package-info.java).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) { super(id); }
}
