/*
 * Reads and writes EngagementDto by hand with Moshi's streaming JSON API, using one nested adapter
 * per field type taken from the given Moshi. fromJson matches each key to its index in options,
 * stores the decoded value and clears that field's bit in a mask. When every bit is cleared it
 * calls the constructor directly; otherwise a cached synthetic constructor receives the mask.
 * toJson writes the seven keys in one fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class EngagementDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EngagementDto>() {
    /**
     * The index order here fixes the when branches below, from "today" at 0 to "starterQuest" at
     * 6, so reordering these names without the branches would put values into the wrong fields.
     */
    private val options = JsonReader.Options.of("today", "serverTime", "streak", "month", "challenges", "buddies", "starterQuest")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "today")
    private val nullableStreakDtoAdapter: JsonAdapter<StreakDto?> = moshi.adapter(StreakDto::class.java, emptySet(), "streak")
    private val nullableMonthDtoAdapter: JsonAdapter<MonthDto?> = moshi.adapter(MonthDto::class.java, emptySet(), "month")
    /**
     * Built from a parameterized List type so the element type ChallengeDto survives erasure,
     * which a raw List class would lose.
     */
    private val nullableListOfChallengeDtoAdapter =
        moshi.adapter<List<ChallengeDto>>(
            Types.newParameterizedType(List::class.java, ChallengeDto::class.java),
            emptySet(),
            "challenges",
        )
    private val nullableBuddiesSummaryDtoAdapter: JsonAdapter<BuddiesSummaryDto?> = moshi.adapter(BuddiesSummaryDto::class.java, emptySet(), "buddies")
    private val nullableStarterQuestDtoAdapter: JsonAdapter<StarterQuestDto?> = moshi.adapter(StarterQuestDto::class.java, emptySet(), "starterQuest")

    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<EngagementDto>? = null

    override fun fromJson(reader: JsonReader): EngagementDto {
        var today: String? = null
        var serverTime: String? = null
        var streak: StreakDto? = null
        var month: MonthDto? = null
        var challenges: List<ChallengeDto>? = null
        var buddies: BuddiesSummaryDto? = null
        var starterQuest: StarterQuestDto? = null
        // Starts with all 32 bits set. Bit i stands for field i in options, and a bit that is
        // still set means that key was absent.
        val mask = -1

        reader.beginObject()
        var localMask = mask
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped with their whole value, so extra fields in
                    // the payload do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    today = nullableStringAdapter.fromJson(reader)
                    // A key given as JSON null still clears its bit, because null is then a read
                    // value rather than an absence.
                    localMask = localMask and 1.inv()
                }

                1 -> {
                    serverTime = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 2.inv()
                }

                2 -> {
                    streak = nullableStreakDtoAdapter.fromJson(reader)
                    localMask = localMask and 4.inv()
                }

                3 -> {
                    month = nullableMonthDtoAdapter.fromJson(reader)
                    localMask = localMask and 8.inv()
                }

                4 -> {
                    challenges = nullableListOfChallengeDtoAdapter.fromJson(reader)
                    localMask = localMask and 16.inv()
                }

                5 -> {
                    buddies = nullableBuddiesSummaryDtoAdapter.fromJson(reader)
                    localMask = localMask and 32.inv()
                }

                6 -> {
                    starterQuest = nullableStarterQuestDtoAdapter.fromJson(reader)
                    localMask = localMask and 64.inv()
                }

                else -> Unit
            }
        }
        reader.endObject()

        // All seven fields were present, so no defaults are needed.
        if (localMask == -128) {
            @Suppress("UNCHECKED_CAST")
            return EngagementDto(
                today = today,
                serverTime = serverTime,
                streak = streak,
                month = month,
                challenges = challenges,
                buddies = buddies,
                starterQuest = starterQuest,
            )
        }

        // Example: with only "today" and "streak" read, localMask is -1 and ~1 and ~4, which is
        // -6. Bits 1, 3, 4, 5 and 6 stay set, so the constructor applies the declared defaults for
        // the other five fields.
        val ctor =
            constructorRef
                ?: run {
                    // Kotlin's default-argument constructor takes the seven fields, then the Int
                    // mask, then a marker parameter that is passed as null.
                    val newConstructor =
                        EngagementDto::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            StreakDto::class.java,
                            MonthDto::class.java,
                            List::class.java,
                            BuddiesSummaryDto::class.java,
                            StarterQuestDto::class.java,
                            Integer.TYPE,
                            com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER,
                        )
                    constructorRef = newConstructor
                    newConstructor
                }

        return ctor.newInstance(
            today,
            serverTime,
            streak,
            month,
            challenges,
            buddies,
            starterQuest,
            localMask,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: EngagementDto?,
    ) {
        if (value_ == null) {
            throw java.lang.NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether null pairs appear in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("today")
        nullableStringAdapter.toJson(writer, value_.today)

        writer.name("serverTime")
        nullableStringAdapter.toJson(writer, value_.serverTime)

        writer.name("streak")
        nullableStreakDtoAdapter.toJson(writer, value_.streak)

        writer.name("month")
        nullableMonthDtoAdapter.toJson(writer, value_.month)

        writer.name("challenges")
        nullableListOfChallengeDtoAdapter.toJson(writer, value_.challenges)

        writer.name("buddies")
        nullableBuddiesSummaryDtoAdapter.toJson(writer, value_.buddies)

        writer.name("starterQuest")
        nullableStarterQuestDtoAdapter.toJson(writer, value_.starterQuest)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EngagementDto)"
}
