/*
 * Checks the history list and the 7- and 30-day statistics against three recorded days, or against
 * no data file at all for emptyHistory. The setup lambda picks its case by the test method's name.
 */
package com.example.watertracker

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryStatisticsTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val today = LocalDate.now()
    /**
     * Holds the days newest first, 1, 3 and 10 days ago, and this order is also the expected
     * top-to-bottom order on screen.
     */
    private val days = listOf(1L, 3L, 10L).map { today.minusDays(it).toString() }

    // Yesterday at its goal, three days ago under it, ten days ago outside the 7-day period.
    @get:Rule
    val rule = startApp(compose) { context, test ->
        if (test != "emptyHistory") {
            // Written out of date order, so the order on screen can only come from the sort.
            WaterStore(context).write(WaterData(days = mapOf(
                days[2] to WaterDay(2000, listOf(1000)),
                days[0] to WaterDay(2000, listOf(1500, 500)),
                days[1] to WaterDay(2000, listOf(500)),
            )))
        }
    }

    @Test
    fun historyListsDaysNewestFirst() {
        compose.waitForText("Цель: 2000 мл")
        compose.onNodeWithText("История").performClick()
        // Takes each date's top edge. The list equals its sorted copy only when the dates appear
        // top to bottom in the order of days, newest first.
        val tops = days.map { compose.onNodeWithText(formatDate(it)).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
        compose.onNodeWithText("2000 / 2000 мл").assertExists()
        compose.onNodeWithText("Цель достигнута").assertExists()
        // 500 of 2000 is 25%, and 1000 of 2000 is 50%.
        compose.onNodeWithText("25% от цели").assertExists()
        compose.onNodeWithText("50% от цели").assertExists()
    }

    @Test
    fun emptyHistory() {
        compose.waitForText("Цель: 2000 мл")
        compose.onNodeWithText("История").performClick()
        compose.onNodeWithText("История пока пуста", substring = true).assertExists()
    }

    @Test
    fun statisticsFor7And30Days() {
        compose.waitForText("Цель: 2000 мл")
        compose.onNodeWithText("Статистика").performClick()
        // The 7 days hold 2000 + 500 = 2500 мл; the expected 1250 equals that total over the two
        // recorded days.
        compose.onNodeWithText("2500 мл").assertExists()
        compose.onNodeWithText("1250 мл").assertExists()
        compose.onNodeWithText("30 дней").performClick()
        // The 30 days add the 1000 from ten days ago, giving 3500 мл. 3500 / 3 is 1166.67, and the
        // expected 1166 is that value rounded down.
        compose.onNodeWithText("3500 мл").assertExists()
        compose.onNodeWithText("1166 мл").assertExists()
    }
}
