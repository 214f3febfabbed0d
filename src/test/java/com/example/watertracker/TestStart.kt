/*
 * Provides the shared set-up rule for the Compose tests and a wait helper for screen updates that
 * arrive late. startApp wraps the activity rule so that its watcher runs first for every test. The
 * files lambda gets the test method's name and uses it to choose what to write.
 */
package com.example.watertracker

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.rules.TestWatcher
import org.junit.runner.Description

/**
 * Starts the app for a test as a new process would: Robolectric gives each test a new Application
 * but keeps the classes, so the singletons bound to the last one (WorkManager, the view-model
 * factory) are made anew first; then the test lays down its files, then MainActivity starts.
 */
fun startApp(activity: TestRule, files: (Context, String) -> Unit = { _, _ -> }): RuleChain =
    RuleChain.outerRule(object : TestWatcher() {
        override fun starting(description: Description) {
            val context = ApplicationProvider.getApplicationContext<Context>()
            // Clears the static _instance by reflection, so the next request creates a factory
            // bound to the new Application.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            // A SynchronousExecutor runs released work on the calling thread, so a test sees the
            // result as soon as the call returns.
            WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
            // Runs before the activity rule, so the app's first read already sees these files.
            files(context, description.methodName)
        }
    }).around(activity)

/** Saving and loading run off the main thread, so a test waits for what the screen shows next. */
@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitForText(text: String) = waitUntilAtLeastOneExists(hasText(text), 5_000)
