/*
 * Has no members, and the private constructor blocks instantiation.
 */
package com.zalritec.khelwala.domain;

public final class AppResources {
    private AppResources() {
    }
}
