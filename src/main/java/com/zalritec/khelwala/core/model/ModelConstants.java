/*
 * Holds no members; the private constructor blocks instantiation from outside.
 */
package com.zalritec.khelwala.core.model;

public final class ModelConstants {

    private ModelConstants() {
        // Restrict instantiation
    }
}
