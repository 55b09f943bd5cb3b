package com.zalritec.khelwala

import util.LazyUtils

import concurrency.CoroutineUtils
import concurrency.DispatcherSet

import imageloader.ImageLoaderBuilder

import imageoptions.LoaderOptions

import android.content.Context
import android.content.SharedPreferences

import appsetup.AppSetup

import com.zalritec.khelwala.domain.repository.EngagementRepository

import crash.CrashReporter

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.components.SingletonComponent

import app.di2.AppComponent
import app.di2.BaseApplication
import app.di2.CacheFactory
import bootstrap.WarmupJob

import app.bot.BotConfigClient
import core.BotConfigRefresh
import app.bot.BotRoster
import logging.Logger

import gameconfig.GameConfigStore

import imagerequest.CacheMode
import imagerequest.RequestDefaults

import imageloading.LoaderSingleton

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
    interface EngagementEntryPoint

    override fun onCreate() {
        super.onCreate()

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

        CoroutineUtils.launchTask(CoroutineUtils.scopeFor(DispatcherSet.background), null, 0, WarmupJob(this, null), 3)
        AppSetup.initialize(this)

        // Configure the shared image loader with lazily created caches
        val builder = ImageLoaderBuilder(this)
        // Both caches are created on first use, not during onCreate.
        builder.memoryCache = LazyUtils.lazy(CacheFactory(this, 0))
        builder.diskCache = LazyUtils.lazy(CacheFactory(this, 1))
        val enabled = CacheMode.ENABLED
        // Each copyWith builds on the previous result, so the second call keeps the first call's
        // change.
        val defaults = RequestDefaults.copyWith(builder.requestDefaults as RequestDefaults, enabled, null, 28671)
        builder.requestDefaults = defaults
        builder.requestDefaults = RequestDefaults.copyWith(defaults, null, enabled, 24575)
        val options = builder.options as LoaderOptions
        val cacheKeyEnabled = options.cacheKeyEnabled
        val observerEnabled = options.observerEnabled
        val decodeParallelism = options.decodeParallelism
        val orientationPolicy = options.orientationPolicy
        // All fields are copied except the third, which is forced to false.
        builder.options = LoaderOptions(cacheKeyEnabled, observerEnabled, false, decodeParallelism, orientationPolicy)
        val imageLoader = builder.build()
        // The loader is published under the class lock.
        synchronized(LoaderSingleton::class.java) {
            LoaderSingleton.instance = imageLoader
        }
        LogTrees.forest.debug("Coil ImageLoader configured with 50MB disk cache")

        CoroutineUtils.runTask(AppStartupTask(this, null))

        // Load the cached bot roster and game config once
        val cacheFlag = BotConfigClient.cacheLoaded
        val appContext: Context = applicationContext
        // The flag stays set even when the read fails, so the cache is read at most once per
        // process. An empty parsed roster keeps the default.
        if (BotConfigClient.cacheLoaded.compareAndSet(false, true)) {
            try {
                val sharedPreferences: SharedPreferences = appContext.applicationContext
                    .getSharedPreferences("kw_bot_roster", 0)
                val defaultRoster = BotRoster.defaults
                val list = BotRoster.parseRoster(sharedPreferences.getString("roster_v1", null))
                if (!list.isEmpty()) {
                    BotRoster.roster = BotRoster.buildRoster(list)
                }
                GameConfigStore.load(sharedPreferences.getString("game_config_v1", null))
            } catch (e: Throwable) {
                LogTrees.forest.warn(e, "Bot roster cache read failed")
            }
        }

        // Refresh the bot config in the background once
        val refreshStarted = BotConfigClient.refreshStarted
        // On a failed submit the flag is reset so a later start can retry the refresh.
        if (refreshStarted.compareAndSet(false, true)) {
            try {
                (BotConfigClient.executor.value as ExecutorService).execute(BotConfigRefresh(0, appContext))
            } catch (e: Throwable) {
                refreshStarted.set(false)
            }
        }

        try {
            // A failure here is only logged, so a broken repository does not abort startup.
            val component = EntryPointAccessors
                .fromApplication(this, EngagementEntryPoint::class.java) as AppComponent
            val engagementRepo = component.engagementRepositoryProvider.get() as EngagementRepository
            engagementRepo.startAutoSync()
        } catch (e: Throwable) {
            LogTrees.forest.warn(e, "Engagement auto-sync not started")
        }
    }
}
