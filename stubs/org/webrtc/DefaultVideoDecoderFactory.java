// Stand-in for WebRTC's DefaultVideoDecoderFactory (see package-info.java); the voice chat receives no video.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context context) {
    }
}
