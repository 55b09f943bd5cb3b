/*
 * Holds one optional actionId, null by default, so the class can be built with no arguments.
 */
package com.zalritec.khelwala.core.network.api

data class RollDiceRequest(
    val actionId: String? = null
)
