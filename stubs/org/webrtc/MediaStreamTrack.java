// Stand-in for WebRTC's MediaStreamTrack (see package-info.java): a track that carries nothing.
package org.webrtc;

public class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;
    private boolean disposed;

    MediaStreamTrack(String id) { this.id = id; }

    /**
     * Here id() and enabled() still answer after dispose, where WebRTC's throw.
     */
    public String id() { return id; }

    public boolean enabled() { return enabled; }

    public boolean setEnabled(boolean enable) {
        if (disposed) throw new IllegalStateException("MediaStreamTrack has been disposed.");
        enabled = enable;
        return true;
    }

    public void dispose() { disposed = true; }
}
