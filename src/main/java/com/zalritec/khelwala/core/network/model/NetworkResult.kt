package com.zalritec.khelwala.core.network.model

/**
 * Sealed class representing the result of a network call.
 */
sealed class NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>()
    /**
     * Typed Nothing so that, through out T, it fits any NetworkResult<T>.
     */
    data class Error(val code: String, val message: String) : NetworkResult<Nothing>()
    data object NetworkError : NetworkResult<Nothing>()
}
