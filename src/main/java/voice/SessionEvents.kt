package voice

import org.json.JSONObject

/** The game socket as the voice chat signals over it: sends one `{event, data}` message to the room. */
interface SessionEvents {
    fun emit(type: String, data: JSONObject)
}
