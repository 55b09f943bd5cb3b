/*
 * Wraps a single required friendId string as its only field.
 */
package com.zalritec.khelwala.core.network.api

data class SendFriendRequestBody(
    val friendId: String
)
