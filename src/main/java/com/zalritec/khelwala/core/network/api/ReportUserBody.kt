/*
 * Names a reportedUserId and a reason, while note and roomId are optional and default to null.
 */
package com.zalritec.khelwala.core.network.api

data class ReportUserBody(
    val reportedUserId: String,
    val reason: String,
    val note: String? = null,
    val roomId: String? = null
)
