/*
 * Covers the today section: the fixed portions, undo, both number dialogs and the read-error page.
 * Only readErrorThenRetry gets a file, one with an unknown version. Every other test starts with
 * no file, a 2000 мл goal and a 300 мл custom portion.
 */
package com.example.watertracker

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TodayTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rule = startApp(compose) { context, test ->
        if (test == "readErrorThenRetry") File(context.filesDir, "water-v1.json").writeText("{\"version\": 9}")
    }

    /**
     * Every click is followed by a wait, because a change is saved off the main thread and the new
     * text appears only after it lands.
     */
    private fun click(text: String, next: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForText(next)
    }

    @Test
    fun addWaterIsShownAndSaved() {
        compose.waitForText("0 / 2000 мл")
        click("250 мл", "250 / 2000 мл")
        // 250 + 500 = 750.
        click("500 мл", "750 / 2000 мл")
        // 750 of 2000 is 37.5 percent, which the description gives as 37.
        compose.onNodeWithContentDescription("Выполнено 37 процентов дневной цели").assertExists()
        val saved = WaterStore(compose.activity).read().day(LocalDate.now().toString())
        assertEquals(listOf(250, 500), saved.entries)
    }

    @Test
    fun undoTakesBackTheLastAddition() {
        compose.waitForText("0 / 2000 мл")
        click("250 мл", "250 / 2000 мл")
        click("500 мл", "750 / 2000 мл")
        click("Отменить последнее", "250 / 2000 мл")
    }

    @Test
    fun goalDialogTakesOnly100To10000() {
        // Tapping the goal line opens the dialog prefilled with 2000.
        click("Цель: 2000 мл", "Дневная цель")
        val field = compose.onNode(hasSetTextAction())
        field.assert(hasText("2000"))
        // Below the range, empty, above the range and not a number: each of these keeps Сохранить
        // disabled.
        listOf("50", "", "10001", "мало").forEach {
            field.performTextReplacement(it)
            compose.onNodeWithText("Сохранить").assertIsNotEnabled()
        }
        field.performTextReplacement("1500")
        // setGoal changes today's goal, so the total line switches to 1500 straight away.
        click("Сохранить", "0 / 1500 мл")
        click("Цель: 1500 мл", "Дневная цель")
        // Cancel closes the dialog without saving.
        compose.onNodeWithText("Отмена").performClick()
        compose.onNodeWithText("Дневная цель").assertDoesNotExist()
    }

    @Test
    fun customPortionIsAddedAndKept() {
        click("Своя порция", "От 1 до 2000 мл")
        val field = compose.onNode(hasSetTextAction())
        field.assert(hasText("300"))
        // 0 is below the portion range of 1..2000.
        field.performTextReplacement("0")
        compose.onNodeWithText("Сохранить").assertIsNotEnabled()
        field.performTextReplacement("330")
        compose.onNodeWithText("Сохранить").assertIsEnabled()
        // One change both adds 330 and keeps it as the custom portion, so the dialog opens with
        // 330 next time.
        click("Сохранить", "330 / 2000 мл")
        click("Своя порция", "От 1 до 2000 мл")
        compose.onNode(hasSetTextAction()).assert(hasText("330"))
    }

    @Test
    fun readErrorThenRetry() {
        // Version 9 is unknown, so the first read fails and the error page appears.
        compose.waitForText("Не удалось прочитать данные. Повторите попытку.")
        // Writes a valid file while the error page is open; the retry button then reads it and
        // shows 250.
        WaterStore(compose.activity).write(WaterData().add(LocalDate.now().toString(), 250))
        click("Повторить", "250 / 2000 мл")
    }
}
