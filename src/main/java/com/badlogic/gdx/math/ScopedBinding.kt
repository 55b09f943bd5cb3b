@file:JvmName("a_2")

package com.badlogic.gdx.math

import app.di2.AppComponent
import app.di2.SwitchProvider
import inject.ScopedProviders
import inject.ValueProvider

// a_2.h, moved out of the R8-merged a_2.kt (vector paths, FIPS checks, Kotlin reflection internals),
// which stays out of the build: AppComponent's bindings, each a lazy singleton.

        fun h(j: AppComponent, i: Int): ValueProvider = ScopedProviders.cached(SwitchProvider(j, i))
