/*
 * Holds four optional counts read from a JSON object; each defaults to null, so any of the keys
 * may be absent.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class BuddiesSummaryDto(
  @Json(name = "count")
  val count: Int? = null,
  @Json(name = "max")
  val max: Int? = null,
  @Json(name = "bestShared")
  val bestShared: Int? = null,
  @Json(name = "pendingIncoming")
  val pendingIncoming: Int? = null
)
