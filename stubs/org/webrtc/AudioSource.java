// Stand-in for WebRTC's AudioSource (see package-info.java): a microphone source that captures nothing.
package org.webrtc;

public class AudioSource {
    private boolean disposed;

    public void dispose() { disposed = true; }
}
