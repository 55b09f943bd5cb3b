// Stand-in for WebRTC's EglBase (see package-info.java): there is no GL here; only its context is handed on.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() { };

    public static EglBase create() { return new EglBase(); }

    public Context getEglBaseContext() { return context; }

    public void release() { }
}
