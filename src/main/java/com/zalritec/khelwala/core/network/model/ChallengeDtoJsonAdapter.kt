/*
 * Converts ChallengeDto to and from a flat JSON object with fourteen keys. fromJson reads the
 * object once, keeps each known key in a local variable and clears that key's bit in an int mask.
 * When the object closes, the mask decides how the object is built: the plain constructor, or a
 * cached reflective constructor that takes Kotlin's default-argument mask. toJson writes all
 * fourteen keys back in the same order through two shared delegate adapters.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ChallengeDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ChallengeDto>() {

    /**
     * The position of each name here is what selectName returns, and it must match both the when
     * branch and the bit cleared there: the key at index n clears bit 1 shl n, so "endsAt" at
     * index 13 clears 0x2000.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "code",
        "title",
        "description",
        "period",
        "metric",
        "gameType",
        "target",
        "progress",
        "xp",
        "icon",
        "accent",
        "status",
        "endsAt"
    )

    /**
     * One String? delegate serves all ten string keys; the "id" argument does not tie it to that
     * key.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Uses the boxed Int type, so a JSON null for target, progress or xp reads as null instead of
     * failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "target")

    /**
     * The reflective constructor is found once and cached. If two threads race, each at worst
     * looks up the same constructor and stores an equal value.
     */
    @Volatile
    private var constructorRef: Constructor<ChallengeDto>? = null

    override fun fromJson(reader: JsonReader): ChallengeDto? {
        reader.beginObject()
        var id: String? = null
        var code: String? = null
        var title: String? = null
        var description: String? = null
        var period: String? = null
        var metric: String? = null
        var gameType: String? = null
        var target: Int? = null
        var progress: Int? = null
        var xp: Int? = null
        var icon: String? = null
        var accent: String? = null
        var status: String? = null
        var endsAt: String? = null
        // All 32 bits start set and each key read clears its own bit. A cleared bit therefore
        // means the key was present, even if its value was JSON null.
        var mask = -1
        while (reader.hasNext()) {
            // A duplicate key overwrites the earlier value, and clearing its bit a second time
            // changes nothing.
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffffe.toInt()
                }

                1 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffffd.toInt()
                }

                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffffb.toInt()
                }

                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffff7.toInt()
                }

                4 -> {
                    period = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xffffffef.toInt()
                }

                5 -> {
                    metric = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xffffffdf.toInt()
                }

                6 -> {
                    gameType = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xffffffbf.toInt()
                }

                7 -> {
                    target = nullableIntAdapter.fromJson(reader)
                    mask =
                        mask and 0xffffff7f.toInt()
                }

                8 -> {
                    progress = nullableIntAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffeff.toInt()
                }

                9 -> {
                    xp = nullableIntAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffdff.toInt()
                }

                10 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffbff.toInt()
                }

                11 -> {
                    accent = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffff7ff.toInt()
                }

                12 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xffffefff.toInt()
                }

                13 -> {
                    endsAt = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xffffdfff.toInt()
                }

                -1 -> {
                    // An unrecognised key is dropped together with its whole value, nested or not,
                    // so extra fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffc000 is -1 with the low 14 bits cleared, which means every key was seen and the
        // plain constructor runs without reflection. If only "xp" (index 9) is missing, bit 0x200
        // stays set, the mask is 0xffffc200 and the else branch runs.
        if (mask == 0xffffc000.toInt()) {
            return ChallengeDto(
                id = id,
                code = code,
                title = title,
                description = description,
                period = period,
                metric = metric,
                gameType = gameType,
                target = target,
                progress = progress,
                xp = xp,
                icon = icon,
                accent = accent,
                status = status,
                endsAt = endsAt
            )
        } else {
            // The parameter list follows Kotlin's default-argument constructor: the fourteen
            // values, one int mask, then the marker type. A mismatch in count, order or boxing
            // makes getDeclaredConstructor throw NoSuchMethodException.
            val localConstructor = this.constructorRef ?:
                ChallengeDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Each parameter whose bit is still set takes its default, and the null left in its
            // local variable is ignored. The trailing null fills the marker slot.
            return localConstructor.newInstance(
                id,
                code,
                title,
                description,
                period,
                metric,
                gameType,
                target,
                progress,
                xp,
                icon,
                accent,
                status,
                endsAt,
                mask,
                null
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: ChallengeDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is named, in options order. Whether a pair with a null value appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("period")
        nullableStringAdapter.toJson(writer, value_.period)
        writer.name("metric")
        nullableStringAdapter.toJson(writer, value_.metric)
        writer.name("gameType")
        nullableStringAdapter.toJson(writer, value_.gameType)
        writer.name("target")
        nullableIntAdapter.toJson(writer, value_.target)
        writer.name("progress")
        nullableIntAdapter.toJson(writer, value_.progress)
        writer.name("xp")
        nullableIntAdapter.toJson(writer, value_.xp)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("accent")
        nullableStringAdapter.toJson(writer, value_.accent)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("endsAt")
        nullableStringAdapter.toJson(writer, value_.endsAt)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"ChallengeDto"})"
    }
}
