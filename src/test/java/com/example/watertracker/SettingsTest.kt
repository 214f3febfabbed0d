/*
 * Opens the settings section after start-up and checks the theme choice, the resend button and the
 * privacy policy dialog. Each test starts with a fresh app and no data file, so the today section
 * first shows the default 2000 мл goal.
 */
package com.example.watertracker

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.view.WindowCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rule = startApp(compose)

    @Before
    fun openSettings() {
        // Waits for the first read, which runs off the main thread, before switching sections.
        compose.waitForText("Цель: 2000 мл")
        compose.onNodeWithText("Настройки").performClick()
    }

    @Test
    fun darkThemeAppliesAtOnceAndIsKept() {
        compose.onNodeWithText("Тёмная").performClick()
        // The theme is saved off the main thread, so the test waits for the store before it
        // inspects the window.
        compose.waitUntil(5_000) { WaterStore(compose.activity).read().theme == "dark" }
        compose.waitForIdle()
        val window = compose.activity.window
        // Under the dark theme, the status bar must not use the light appearance.
        assertFalse(WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars)
        // After recreation, the selection must come back from saved state and saved data.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Тёмная").assertIsSelected()
    }

    @Test
    fun resendQueuesTheUpload() {
        val uploads = { WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork("water-upload").get().size }
        // Counts work under "water-upload" before and after the click, so anything queued at
        // start-up does not matter.
        val queued = uploads()
        compose.onNodeWithText("Повторить отправку").performClick()
        assertEquals(queued + 1, uploads())
    }

    @Test
    fun privacyPolicyScrollsToItsEnd() {
        // The policy link lies below the visible items, so the list is scrolled to it first.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Показать политику конфиденциальности"))
        compose.onNodeWithText("Показать политику конфиденциальности").performClick()
        val policy = compose.onNodeWithText("Изменения политики", substring = true)
        // 100000 px is far beyond any text, and scrolling stops at the end. Value equals maxValue
        // only if the text scrolls all the way down.
        policy.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 100_000f) }
        val range = policy.fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange]
        assertTrue(range.maxValue() > 0f && range.value() == range.maxValue())
        compose.onNodeWithText("Понятно").performClick()
        policy.assertDoesNotExist()
    }
}
