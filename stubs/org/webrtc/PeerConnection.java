// Stand-in for WebRTC's PeerConnection (see package-info.java): it writes session descriptions that name its
// tracks, offers one host candidate once its local description is set, and reports CONNECTED when both
// descriptions are set and a remote candidate has been added. No media flows.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            List<String> urls = new ArrayList<>();
            urls.add(uri);
            return new Builder(urls);
        }

        public static Builder builder(List<String> urls) { return new Builder(new ArrayList<>(urls)); }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                if (urls.isEmpty()) throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() { return new IceServer(urls, username, password); }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
    }

    private static final AtomicInteger nextPort = new AtomicInteger(50000);

    private final Observer observer;
    private final long sessionId = System.nanoTime();
    private final int port = nextPort.getAndIncrement();
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<List<String>> senderStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private PeerConnectionState state = PeerConnectionState.NEW;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        if (configuration.iceServers == null) throw new IllegalArgumentException("no ICE servers");
        this.observer = observer;
    }

    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (state == PeerConnectionState.CLOSED) throw new IllegalStateException("PeerConnection is closed");
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        senderStreams.add(new ArrayList<>(streamIds));
        return sender;
    }

    /**
     * Here the observer is called at once on the caller's thread and the constraints are ignored;
     * WebRTC answers later on its signaling thread and reads constraints such as
     * OfferToReceiveAudio.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (state == PeerConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe("actpass")));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription remote = getRemoteDescription();
        if (remote == null || remote.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe("active")));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        synchronized (this) {
            if (state == PeerConnectionState.CLOSED) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            localDescription = description;
        }
        sdpObserver.onSetSuccess();
        // Gathering: the one host candidate of this connection.
        observer.onIceCandidate(new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0"));
        checkConnected();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        synchronized (this) {
            if (state == PeerConnectionState.CLOSED) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            // Only the leading v=0 is checked, so any text starting with it is taken, where WebRTC
            // parses the whole description and also rejects one that does not fit the signaling
            // state.
            if (description.description == null || !description.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription");
                return;
            }
            remoteDescription = description;
        }
        sdpObserver.onSetSuccess();
        checkConnected();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            // The candidate's text is never parsed, while WebRTC refuses a malformed candidate.
            if (remoteDescription == null || state == PeerConnectionState.CLOSED) return false;
            remoteCandidates.add(candidate);
        }
        checkConnected();
        return true;
    }

    public synchronized SessionDescription getLocalDescription() { return localDescription; }

    public synchronized SessionDescription getRemoteDescription() { return remoteDescription; }

    public synchronized PeerConnectionState connectionState() { return state; }

    public void close() {
        synchronized (this) { state = PeerConnectionState.CLOSED; }
    }

    public void dispose() { close(); }

    /**
     * The state goes straight from NEW to CONNECTED, once, with no CONNECTING step;
     * onSignalingChange, onIceGatheringChange and onIceConnectionChange are never called, though
     * WebRTC reports each as negotiation and ICE proceed.
     */
    private void checkConnected() {
        synchronized (this) {
            if (state != PeerConnectionState.NEW || localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()) return;
            state = PeerConnectionState.CONNECTED;
        }
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    /**
     * The text has one audio section and no ICE credentials or DTLS fingerprint, both of which
     * WebRTC's own descriptions carry.
     */
    private synchronized String describe(String setup) {
        StringBuilder sdp = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\nt=0 0\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                .append("a=mid:0\r\n")
                .append("a=setup:").append(setup).append("\r\n");
        for (int i = 0; i < senders.size(); i++) {
            MediaStreamTrack track = senders.get(i).track();
            for (String stream : senderStreams.get(i)) sdp.append("a=msid:").append(stream).append(' ').append(track.id()).append("\r\n");
        }
        sdp.append(senders.isEmpty() ? "a=recvonly\r\n" : "a=sendrecv\r\n");
        return sdp.toString();
    }
}
