// Stand-in for WebRTC's JavaAudioDeviceModule (see ../package-info.java): no audio device is opened.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule {
    public static class Builder {
        private boolean echoCanceler;
        private boolean noiseSuppressor;

        Builder(Context context) {
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            echoCanceler = use;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            noiseSuppressor = use;
            return this;
        }

        /**
         * The two hardware flags go unused here, while WebRTC's builder applies them to audio
         * capture.
         */
        public JavaAudioDeviceModule createAudioDeviceModule() { return new JavaAudioDeviceModule(); }
    }

    private boolean released;

    public static Builder builder(Context context) { return new Builder(context); }

    public void release() { released = true; }
}
