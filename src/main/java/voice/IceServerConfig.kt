package voice

/** The TURN server that `api/game/ice-servers` hands out, added after the two STUN servers. */
data class IceServerConfig(val urls: List<String>, val username: String, val credential: String)

/** The Ludo activity's name for the TURN server it fetches. */
typealias TurnCredentials = IceServerConfig
