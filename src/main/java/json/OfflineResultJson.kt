package json

import offline.OfflineResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * The offline results queue as stored in preferences: a JSON array of objects under the keys that
 * OfflineResultQueue.load reads back.
 */
fun toJson(list: List<OfflineResult>): String = JSONArray().apply {
    list.forEach { r ->
        put(
            JSONObject()
                .put("clientId", r.clientId)
                .put("gameType", r.gameType)
                .put("mode", r.mode)
                .put("won", r.won)
                .put("players", r.players)
                .put("finishedAt", r.finishedAt)
                .put("durationSec", r.durationSec),
        )
    }
}.toString()
