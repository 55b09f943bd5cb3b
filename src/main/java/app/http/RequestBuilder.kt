package app.http

import okhttp3.Request

/** okhttp's request builder, as the decompiled callers make it (the kind is the builder's form, always 2 here). */
@Suppress("UNUSED_PARAMETER")
fun RequestBuilder(kind: Int): Request.Builder = Request.Builder()
