/*
 * Empty holder class; only its private constructor exists, blocking outside instantiation.
 */
package com.zalritec.khelwala.core.network;

public final class NetworkConstants {

    private NetworkConstants() {
        // Restrict instantiation
    }
}
