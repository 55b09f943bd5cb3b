/*
 * Three difficulty levels, declared in order from EASY to HARD.
 */
package com.zalritec.khelwala.core.model

enum class Difficulty { EASY, MEDIUM, HARD }
