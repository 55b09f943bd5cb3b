/*
 * Avatar upload body; content type defaults to image/jpeg unless given.
 */
package com.zalritec.khelwala.core.network.api

data class AvatarUploadRequest(
    val image: String,
    val contentType: String = "image/jpeg"
)
