/**
 * Stand-in for WebRTC (io.github.webrtc-sdk / stream-webrtc-android), whose native libraries load only on Android:
 * the members of org.webrtc that the app's voice chat (voice/VoiceManager, PeerObserver, SdpObserver) calls, carrying
 * no media. Descriptions and host candidates are made up from the connection's own tracks; a connection counts as
 * connected once both descriptions are set and a remote candidate is added, and says so to its observer. Callbacks
 * run on the caller's thread. The voice signalling over the room socket is the app's own and runs for real.
 */
package org.webrtc;
