// Stand-in for WebRTC's DefaultVideoEncoderFactory (see package-info.java); the voice chat sends no video.
package org.webrtc;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context context, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
