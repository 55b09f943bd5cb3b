/*
 * Describes one buddy entry read from JSON: identifiers, name and avatar, streak counts, today
 * flags, status, invitedBy, and createdAt and acceptedAt kept as plain strings. Every property is
 * nullable and defaults to null, so any missing key leaves its field null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class BuddyDto(
  @Json(name = "id")
  val id: String? = null,
  @Json(name = "buddyId")
  val buddyId: String? = null,
  @Json(name = "name")
  val name: String? = null,
  @Json(name = "avatar")
  val avatar: String? = null,
  @Json(name = "currentStreak")
  val currentStreak: Int? = null,
  @Json(name = "playedToday")
  val playedToday: Boolean? = null,
  @Json(name = "sharedStreak")
  val sharedStreak: Int? = null,
  @Json(name = "sharedToday")
  val sharedToday: Boolean? = null,
  @Json(name = "status")
  val status: String? = null,
  @Json(name = "invitedBy")
  val invitedBy: String? = null,
  @Json(name = "createdAt")
  val createdAt: String? = null,
  @Json(name = "acceptedAt")
  val acceptedAt: String? = null
)
