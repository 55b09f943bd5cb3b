package com.zalritec.khelwala

import app.util2.createNotificationChannels
import coil.Coil
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import kotlinx.coroutines.runBlocking

import coil.ImageLoader

import android.content.Context
import android.content.SharedPreferences

import com.zalritec.khelwala.domain.repository.EngagementRepository
import app.auth2.PreferencesStore

import crash.CrashReporter

import appsetup.AppSetup

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.components.SingletonComponent

import app.di2.AppComponent
import app.di2.BaseApplication
import app.di2.CacheFactory

import app.bot.BotConfigClient
import app.bot.BotConfigRefresh
import app.bot.BotRoster
import logging.Logger

import gameconfig.GameConfigStore

import logging.LogTrees

import java.util.concurrent.ExecutorService

/**
 * KhelWala application entry point.
 *
 * Sets up logging, crash reporting, image loading, the bot caches
 * and engagement auto-sync.
 */
@HiltAndroidApp
class KhelWalaApp : BaseApplication() {

    /**
     * EntryPoint for accessing Hilt dependencies outside Hilt-managed classes.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface EngagementEntryPoint {
        val dataStore: PreferencesStore
    }

    override fun onCreate() {
        super.onCreate()
        // The notification channels that pushes and invites post to (app/util2's helper, meant for the start).
        createNotificationChannels()

        // Plant the logging tree
        val forest = LogTrees.forest
        val tree = Logger(0)
        // Logger(0) must not be the forest itself, or logging would recurse into itself.
        if (tree === forest) {
            throw IllegalArgumentException("Cannot plant Timber into itself.")
        }
        val trees = LogTrees.trees
        // The list and its array snapshot change under one lock so readers of treeArray never see
        // a partial update.
        synchronized(trees) {
            trees.add(tree)
            LogTrees.treeArray = trees.toTypedArray()
        }

        // A crash-reporter failure is only logged, so startup continues.
        try {
            CrashReporter.getInstance().initialize()
            forest.debug("CrashReporter initialized for user: null")
        } catch (e: Exception) {
            LogTrees.forest.error(e, "Failed to initialize CrashReporter")
        }

        // A background warm-up job (bootstrap.WarmupJob) was launched here; it exists nowhere, and
        // nothing tells what it did.
        AppSetup.initialize(this)

        // Configure the shared image loader with lazily created caches
        val builder = ImageLoader.Builder(this)
        // Both caches are created on first use, not during onCreate.
        builder.memoryCache { CacheFactory(this, 0)() as MemoryCache }
        builder.diskCache { CacheFactory(this, 1)() as DiskCache }
        val enabled = CachePolicy.ENABLED
        builder.memoryCachePolicy(enabled)
        builder.diskCachePolicy(enabled)
        // Cache headers of the responses are not respected.
        builder.respectCacheHeaders(false)
        val imageLoader = builder.build()
        Coil.setImageLoader(imageLoader)
        LogTrees.forest.debug("Coil ImageLoader configured with 50MB disk cache")

        runBlocking { restoreSavedLanguage() }

        // Load the cached bot roster and game config once
        val cacheFlag = BotConfigClient.cacheLoaded
        val appContext: Context = applicationContext
        // The flag stays set even when the read fails, so the cache is read at most once per
        // process. An empty parsed roster keeps the default.
        if (BotConfigClient.cacheLoaded.compareAndSet(false, true)) {
            try {
                val sharedPreferences: SharedPreferences = appContext.applicationContext
                    .getSharedPreferences("kw_bot_roster", 0)
                val defaultRoster = BotRoster.DEFAULTS
                val list = BotRoster.parseRoster(sharedPreferences.getString("roster_v1", null))
                if (!list.isEmpty()) {
                    BotRoster.current = BotRoster.dedupe(list)
                }
                GameConfigStore.load(sharedPreferences.getString("game_config_v1", null))
            } catch (e: Throwable) {
                LogTrees.forest.warn(e, "Bot roster cache read failed")
            }
        }

        // Refresh the bot config in the background once
        val refreshStarted = BotConfigClient.rosterLoading
        // On a failed submit the flag is reset so a later start can retry the refresh.
        if (refreshStarted.compareAndSet(false, true)) {
            try {
                (BotConfigClient.executor as ExecutorService).execute(BotConfigRefresh(0, appContext))
            } catch (e: Throwable) {
                refreshStarted.set(false)
            }
        }

        try {
            // A failure here is only logged, so a broken repository does not abort startup.
            val component = EntryPointAccessors
                .fromApplication(this, EngagementEntryPoint::class.java) as AppComponent
            val engagementRepo = component.engagementRepository.get() as EngagementRepository
            engagementRepo.startAutoSync()
        } catch (e: Throwable) {
            LogTrees.forest.warn(e, "Engagement auto-sync not started")
        }
    }
}
