/*
 * Checks that server JSON decodes through Moshi into the app's response types using generated
 * adapters. One Moshi instance is shared by the tests, and the room adapter is built once for the
 * parameterized ApiResponse<GameRoomDto>. The tests cover three cases. Absent keys take
 * constructor defaults and alternate key names fill the same fields. Unknown keys are skipped. A
 * missing or null required field makes parsing throw JsonDataException.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Server answers parsed by the app's generated adapters, through a Moshi built as the app builds it. */
@RunWith(RobolectricTestRunner::class)
class ServerAnswerParsingTest {
    /**
     * KotlinJsonAdapterFactory is installed, yet the adapter-name checks below show generated
     * adapters are the ones picked.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * The parameterized type keeps GameRoomDto as the type argument, so data decodes as a room.
     */
    private val roomAdapter: JsonAdapter<ApiResponse<GameRoomDto>> =
        moshi.adapter(Types.newParameterizedType(ApiResponse::class.java, GameRoomDto::class.java))

    @Test
    fun roomAnswerTakesDefaultsForAbsentKeys() {
        // The GeneratedJsonAdapter prefix in toString shows that codegen, not reflection, serves
        // both the wrapper and the room.
        assertTrue(roomAdapter.toString().startsWith("GeneratedJsonAdapter(ApiResponse)"))
        assertTrue(moshi.adapter(GameRoomDto::class.java).toString().startsWith("GeneratedJsonAdapter(GameRoomDto)"))

        // GET api/game/room/{roomId}: an older server sends _id instead of roomId and leaves out
        // the durations; the extra "version" key is skipped.
        val json = """
            {"success":true,"version":3,"data":{"_id":"room-7","mode":"TWO_PLAYER","status":"waiting",
             "players":[{"userId":"u1","displayName":"Asha","color":"red","isReady":true},
                        {"_id":"u2","name":"Ravi","isAI":true,"position":1}],
             "gameType":"snakes","currentTurn":null}}
        """.trimIndent()
        val answer = roomAdapter.fromJson(json)!!
        val room = answer.data!!

        assertTrue(answer.success)
        assertNull(answer.error)
        assertEquals("room-7", room.roomId)
        // Both durations are absent from the JSON, so 30 and 5 come from the DTO's defaults.
        assertEquals(30, room.turnDuration)
        assertEquals(5, room.gameDuration)
        assertEquals("snakes", room.gameType)
        assertNull(room.currentTurn)
        val (asha, ravi) = room.players
        // This player uses userId and displayName. isConnected is absent and reads as true.
        assertEquals(listOf("u1", "Asha", true, true), listOf(asha.playerId, asha.playerName, asha.isReady, asha.isConnected))
        // This player uses _id and name, which fill the same playerId and playerName fields.
        // isReady is absent and reads false.
        assertEquals(listOf("u2", "Ravi", true, 1, false), listOf(ravi.playerId, ravi.playerName, ravi.isAI, ravi.position, ravi.isReady))
    }

    @Test
    fun quickMatchPollWithFewKeysParses() {
        // The poll answer carries only a few keys, so the adapter goes through the defaults
        // constructor; a null checkOnly is allowed.
        val adapter = moshi.adapter(QuickMatchResponseDto::class.java)
        val searching = adapter.fromJson("""{"success":true,"checkOnly":null,"message":"Searching"}""")!!
        // Equality with a DTO built from only success and message shows that every other field,
        // including the explicit null checkOnly, ends equal to its default.
        assertEquals(QuickMatchResponseDto(success = true, message = "Searching"), searching)

        val matched = adapter.fromJson("""{"roomId":"r9","checkOnly":true,"players":[{"userId":"a"}]}""")!!
        // success and position are absent here yet read true and 0, both from defaults. The
        // player's userId fills playerId.
        assertEquals(listOf(true, "r9", 0, true, "a"),
            listOf(matched.success, matched.roomId, matched.position, matched.checkOnly, matched.players!![0].playerId))
    }

    @Test
    fun requiredFieldMissingOrNullIsRejected() {
        val missing = assertThrows(JsonDataException::class.java) {
            // Only status is left out, so the failure is about that one required value.
            roomAdapter.fromJson("""{"success":true,"data":{"roomId":"r1","mode":"TWO_PLAYER","players":[]}}""")
        }
        assertTrue(missing.message, missing.message!!.contains("Required value 'status' missing"))

        val nulled = assertThrows(JsonDataException::class.java) {
            // Here the key is present but null, which gives a different message from a missing
            // key.
            roomAdapter.fromJson("""{"success":true,"data":{"roomId":"r1","mode":"TWO_PLAYER","status":"waiting","players":null}}""")
        }
        assertTrue(nulled.message, nulled.message!!.contains("Non-null value 'players' was null"))

        // A wrapper with no success key and a null data also throws; its message is not checked.
        assertThrows(JsonDataException::class.java) { roomAdapter.fromJson("""{"data":null}""") }
    }
}
