package app.notification

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * This interface has no members. Callers cast it to AppComponent to reach dependencies.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
internal interface PushEntryPoint
