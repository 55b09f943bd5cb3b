/*
 * Runs a mesh of one-to-one WebRTC audio calls, one PeerConnection per remote user, over an
 * external signaling channel. start builds the factory and a single microphone track, switches
 * audio to the speaker and announces voice_join. handleSignal then reacts to voice_* events from
 * peers: it creates connections, exchanges offers, answers and ICE candidates through SdpObserver
 * and PeerObserver, and removes peers that leave. connections and pendingCandidates are shared
 * with those observers, and each change to the peer set is reported through onPeersChanged. stop
 * undoes start in reverse and reports an empty set.
 */
package voice

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import logging.Logger
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.audio.JavaAudioDeviceModule
import java.util.concurrent.ConcurrentHashMap

/**
 * signaling is public so the observers can emit through it.
 */
class VoiceManager(
    private val context: Context,
    private val localUserId: String,
    val signaling: SessionEvents,
    iceConfig: IceServerConfig?,
    private val onPeersChanged: (Set<String>) -> Unit,
) {

    /**
     * The Ludo activity's form (app.game.VoiceSessionStarter): signals go out as (type, to, payload JSON), and a change
     * of peers is told without the set.
     */
    constructor(
        context: Context,
        localPlayerId: String,
        signaling: (String, String, String) -> Unit,
        iceServers: TurnCredentials?,
        onPeersChanged: () -> Unit,
    ) : this(context, localPlayerId, object : SessionEvents {
        // The target is read from the 'to' field, which also stays inside the JSON string passed
        // on as the payload.
        override fun emit(type: String, data: JSONObject) = signaling(type, data.optString("to"), data.toString())
    }, iceServers, { onPeersChanged() })

    private var factory: PeerConnectionFactory? = null
    private var audioModule: JavaAudioDeviceModule? = null
    private var egl: EglBase? = null
    /**
     * Keyed by peer id and public because PeerObserver removes failed or closed entries; a
     * concurrent map, since both handleSignal and observer callbacks change it.
     */
    val connections = ConcurrentHashMap<String, PeerConnection>()
    /**
     * ICE candidates that arrived before their connection had a remote description;
     * flushIceCandidates drains them per peer.
     */
    private val pendingCandidates = ConcurrentHashMap<String, MutableList<IceCandidate>>()
    private var audioSource: AudioSource? = null
    private var audioTrack: AudioTrack? = null
    /**
     * Volatile because handleSignal reads it without the lock that start and stop hold.
     */
    @Volatile private var running = false
    /**
     * Kept across stop and start: setupAudioTrack enables a new track as !muted, so muting before
     * start takes effect.
     */
    @Volatile var muted = false
        private set

    // Captured before we switched to MODE_IN_COMMUNICATION so stop() can restore exactly.
    private var savedAudioMode = AudioManager.MODE_NORMAL
    private var savedSpeakerphone = false

    /**
     * Two fixed STUN servers come first; a third entry is added only when iceConfig has a
     * non-empty url list, carrying its username and credential.
     */
    private val iceServers: List<PeerConnection.IceServer> = buildList {
        add(
            PeerConnection.IceServer.builder("stun:stun.l.google.com:19302")
                .createIceServer()
        )
        add(
            PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302")
                .createIceServer()
        )
        iceConfig?.urls?.takeIf { it.isNotEmpty() }?.let { urls ->
            add(
                PeerConnection.IceServer.builder(urls)
                    .setUsername(iceConfig.username)
                    .setPassword(iceConfig.credential)
                    .createIceServer()
            )
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Synchronized
    fun start(@Suppress("UNUSED_PARAMETER") participantIds: List<String>) {
        // A second start while running does nothing.
        if (running) return
        try {
            // The factory must exist before setupAudioTrack, which makes no track without it.
            // running is set only after all three steps succeed, so a failure leaves handleSignal
            // ignoring everything but voice_join.
            initFactory()
            setupAudioTrack()
            routeToSpeaker(true)
            running = true
            // Peers receiving this join reply according to the id rule in handleSignal.
            signaling.emit("voice_join", JSONObject())
            Logger.debug("Voice started")
        } catch (e: Exception) {
            // Audio init failure must never affect the game
            Logger.warnWithThrowable(e, "Voice start failed — game unaffected")
            running = false
        }
    }

    @Synchronized
    fun stop() {
        if (!running) return
        // Cleared first, so signals arriving during teardown are dropped by handleSignal.
        running = false
        try {
            routeToSpeaker(false)
            signaling.emit("voice_leave", JSONObject())
            // Connections are disposed before the track, source and factory they were built from.
            // Each dispose is wrapped so that one failure does not stop the rest.
            connections.values.forEach { runCatching { it.dispose() } }
            connections.clear()
            pendingCandidates.clear()
            // Track → Source → Factory → audio module.
            audioTrack?.let { runCatching { it.dispose() } }
            audioSource?.let { runCatching { it.dispose() } }
            audioTrack = null
            audioSource = null
            factory?.let { runCatching { it.dispose() } }
            factory = null
            egl?.let { runCatching { it.release() } }
            egl = null
            audioModule?.let { runCatching { it.release() } }
            audioModule = null
            // Reported directly as empty, since connections was just cleared.
            onPeersChanged(emptySet())
        } catch (e: Exception) {
            Logger.warnWithThrowable(e, "Voice stop error")
        }
    }

    /** The game activities' mic button's name for [setMuted]. */
    fun setMicMuted(value: Boolean) = setMuted(value)

    fun setMuted(value: Boolean) {
        muted = value
        // Disabling the track rather than removing it leaves the connections unchanged. Before
        // start, audioTrack is null, and only the flag and the signal change.
        audioTrack?.setEnabled(!value)
        signaling.emit("voice_mute", JSONObject().put("muted", value))
    }

    // -------------------------------------------------------------------------
    // Signal routing for events tagged voice_*
    // -------------------------------------------------------------------------

    /** A signal as the Ludo socket hands it on, its sender apart from its payload. */
    fun handleSignal(event: String, from: String, payload: String) = handleSignal(event, JSONObject(payload).put("from", from))

    fun handleSignal(event: String, data: JSONObject) {
        // voice_join is let through while stopped; when factory is null, getOrCreateConnection
        // returns null and only notifyPeersChanged runs.
        if (!running && event != "voice_join") return
        val from = data.optString("from")
        // Signals without a sender, or from this user, are ignored.
        if (from.isBlank() || from == localUserId) return

        try {
            when (event) {
                "voice_join" -> {
                    // Only one side offers: the one whose id sorts lower by String comparison.
                    // Example: local "a" gets a join from "b"; "a" < "b", so it offers. Local "b"
                    // getting a join from "a" instead creates its connection and sends a join
                    // addressed to "a", which makes "a" offer.
                    if (localUserId < from) {
                        // A connection that already has a local description is not offered again,
                        // so repeated joins do not restart negotiation.
                        if (connections[from]?.localDescription == null) {
                            getOrCreateConnection(from)?.let { conn ->
                                conn.createOffer(
                                    SdpObserver(this, from, conn, "createOffer $from", step = 0),
                                    MediaConstraints(),
                                )
                            }
                        }
                    } else {
                        getOrCreateConnection(from)?.let {
                            signaling.emit("voice_join", JSONObject().put("to", from))
                        }
                    }
                    notifyPeersChanged()
                }

                "voice_offer" -> {
                    // getString throws if sdp is missing; the catch below logs it before any
                    // connection is created.
                    val sdp = data.getString("sdp")
                    // Applying the remote offer with step 2 makes SdpObserver flush queued
                    // candidates, then create and send the answer.
                    getOrCreateConnection(from)?.let { conn ->
                        conn.setRemoteDescription(
                            SdpObserver(this, from, conn, "setRemote(offer) $from", step = 2),
                            SessionDescription(SessionDescription.Type.OFFER, sdp),
                        )
                    }
                }

                "voice_answer" -> {
                    // An answer from a peer with no connection is dropped.
                    val conn = connections[from] ?: return
                    conn.setRemoteDescription(
                        NamedSdpObserver("setRemote(answer) $from"),
                        SessionDescription(SessionDescription.Type.ANSWER, data.getString("sdp")),
                    )
                    // Queued candidates are handed to the connection right after
                    // setRemoteDescription is called.
                    flushIceCandidates(from)
                }

                "voice_ice" -> {
                    val candidate = IceCandidate(
                        data.getString("sdpMid"),
                        data.getInt("sdpMLineIndex"),
                        data.getString("candidate"),
                    )
                    val conn = connections[from]
                    // Candidates are added only once a remote description exists; otherwise,
                    // including when there is no connection yet, they are queued per sender.
                    if (conn != null && conn.remoteDescription != null) {
                        conn.addIceCandidate(candidate)
                    } else {
                        pendingCandidates.getOrPut(from) { mutableListOf() }.add(candidate)
                    }
                }

                "voice_leave" -> {
                    // An unknown sender only triggers the notification below.
                    connections.remove(from)?.let { runCatching { it.dispose() } }
                    notifyPeersChanged()
                }

                "voice_mute" -> {
                    // The payload's muted flag is not read; listeners only receive the current
                    // peer set again.
                    notifyPeersChanged()
                }
            }
        } catch (e: Exception) {
            Logger.warnWithThrowable(e, "Voice signal handling failed for $event")
        }
    }

    // -------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------

    private fun initFactory() {
        // A factory left over from an earlier call is reused.
        if (factory != null) return
        val ctx = context
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(ctx)
                .createInitializationOptions()
        )
        // egl is kept so stop can release it; its context feeds the video encoder and decoder
        // factories.
        val eglBase: EglBase = EglBase.create().also { egl = it }
        // Hardware echo cancellation and noise suppression are requested from the device module
        // that the factory is built with.
        audioModule = JavaAudioDeviceModule.builder(ctx)
            .setUseHardwareAcousticEchoCanceler(true)
            .setUseHardwareNoiseSuppressor(true)
            .createAudioDeviceModule()
        factory = PeerConnectionFactory.builder()
            .setAudioDeviceModule(audioModule!!)
            .setVideoEncoderFactory(
                DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true)
            )
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
            .createPeerConnectionFactory()
    }

    /**
     * Routes game audio to the loudspeaker and signals VoIP audio mode so Android
     * uses the hardware speaker instead of the earpiece.
     *
     * On API 31+ we explicitly select the built-in speaker via setCommunicationDevice,
     * the replacement for the deprecated setSpeakerphoneOn.
     * On API < 31 setSpeakerphoneOn(true) is used, since setCommunicationDevice
     * does not exist there.
     */
    @Suppress("DEPRECATION")
    private fun routeToSpeaker(enable: Boolean) {
        try {
            // Without an AudioManager, routing is left untouched.
            val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
            if (enable) {
                // Mode and speakerphone state are saved only on enable, so the disable branch
                // restores what was in place before start.
                savedAudioMode = am.mode
                savedSpeakerphone = am.isSpeakerphoneOn
                am.mode = AudioManager.MODE_IN_COMMUNICATION
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val speaker = am.availableCommunicationDevices
                        .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                    // If no built-in speaker is listed, no communication device is set.
                    speaker?.let { am.setCommunicationDevice(it) }
                } else {
                    @Suppress("DEPRECATION")
                    am.isSpeakerphoneOn = true
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On API 31+ the selected device is cleared; savedSpeakerphone is used only
                    // below API 31.
                    am.clearCommunicationDevice()
                } else {
                    @Suppress("DEPRECATION")
                    am.isSpeakerphoneOn = savedSpeakerphone
                }
                // Mode is restored after the device, the reverse of the enable order.
                am.mode = savedAudioMode
            }
        } catch (e: Exception) {
            Logger.warnWithThrowable(e, "routeToSpeaker failed")
        }
    }

    private fun setupAudioTrack() {
        // Without a factory no track is made, and connections created later get no audio track.
        val fac = factory ?: return
        val constraints = MediaConstraints().apply {
            mandatory += MediaConstraints.KeyValuePair("googEchoCancellation", "true")
            mandatory += MediaConstraints.KeyValuePair("googNoiseSuppression", "true")
            mandatory += MediaConstraints.KeyValuePair("googAutoGainControl", "true")
            mandatory += MediaConstraints.KeyValuePair("googHighpassFilter", "true")
        }
        audioSource = fac.createAudioSource(constraints)
        // "mic0" is the track id; its enabled state follows the current muted flag.
        audioTrack = fac.createAudioTrack("mic0", audioSource).also { it.setEnabled(!muted) }
    }

    private fun getOrCreateConnection(peerId: String): PeerConnection? {
        // An existing connection is reused, so repeated offers or joins from one peer share it.
        connections[peerId]?.let { return it }
        // Returns null when there is no factory or creation fails; callers then skip their step.
        val fac = factory ?: return null
        val conn = fac.createPeerConnection(
            PeerConnection.RTCConfiguration(iceServers).apply {
                // Unified Plan with max bundle puts all media on one transport. Continual
                // gathering keeps producing candidates, each of which PeerObserver sends on.
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            },
            PeerObserver(this, peerId),
        ) ?: return null
        // The same local track is added to every connection under stream id "stream0".
        audioTrack?.let { track -> conn.addTrack(track, listOf("stream0")) }
        connections[peerId] = conn
        // Listeners see the peer as soon as its connection exists, before any negotiation.
        notifyPeersChanged()
        return conn
    }

    fun flushIceCandidates(peerId: String) {
        // With no connection, the candidates stay queued. remove takes the whole list at once, so
        // a later candidate starts a new list.
        val conn = connections[peerId] ?: return
        pendingCandidates.remove(peerId)?.forEach { conn.addIceCandidate(it) }
    }

    fun notifyPeersChanged() {
        // toSet hands the callback a copy, which does not change as connections changes.
        onPeersChanged(connections.keys.toSet())
    }
}
