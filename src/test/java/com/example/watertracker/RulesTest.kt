/*
 * Tests how WaterStore reads each file version and which files it refuses, the bounds of
 * WaterData.add and setGoal, and the Russian output of formatDate. The read helper writes raw JSON
 * straight into the store's file, so each case starts from exactly that text.
 */
package com.example.watertracker

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun read(json: String): WaterData {
        // writeText replaces the whole file, so one case never sees the data of the previous one.
        File(context.filesDir, "water-v1.json").writeText(json)
        return WaterStore(context).read()
    }

    @Test
    fun storeReadsVersions1To3() {
        val v1 = read("""{"version":1,"defaultGoal":1800,"days":{"2026-12-14":{"goal":1800,"entries":[250,300]}}}""")
        // Version 1 entries are bare amounts, and each is read with a null time.
        assertEquals(WaterData(1800, mapOf("2026-12-14" to WaterDay(1800, listOf(250, 300), listOf(null, null)))), v1)
        val v2 = read("""{"version":2,"defaultGoal":2000,"days":{"2026-12-14":{"goal":2000,"entries":[{"ml":250,"time":5},{"ml":100,"time":null}]}}}""")
        // Version 2 entries are objects with "ml" and "time", and a null time stays null.
        assertEquals(WaterDay(2000, listOf(250, 100), listOf(5L, null)), v2.day("2026-12-14"))
        val v3 = WaterData(2500, mapOf("2026-12-14" to WaterDay(2500, listOf(330), listOf(7L))), 330, "dark", 4)
        // A version 3 round trip keeps every field, including 330, "dark" and 4.
        WaterStore(context).write(v3)
        assertEquals(v3, WaterStore(context).read())
        // A custom portion that read accepts is saved back with the next change.
        val portion = read("""{"version":3,"defaultGoal":2000,"days":{},"customPortion":2500}""").add("2026-12-14", 250)
        // 2500 lies above the portion dialog's 1..2000 range, yet read keeps it and write stores
        // it again.
        WaterStore(context).write(portion)
        assertEquals(portion, WaterStore(context).read())
    }

    @Test
    fun storeRefusesAnUnknownVersionOrAGoalOutOfRange() {
        // Each bad file fails with IllegalArgumentException: version 4 is unknown, 50 is below the
        // goal minimum of 100, and 10001 is above the maximum of 10000.
        assertThrows(IllegalArgumentException::class.java) { read("""{"version":4,"defaultGoal":2000,"days":{}}""") }
        assertThrows(IllegalArgumentException::class.java) { read("""{"version":3,"defaultGoal":50,"days":{}}""") }
        assertThrows(IllegalArgumentException::class.java) {
            read("""{"version":3,"defaultGoal":2000,"days":{"2026-12-14":{"goal":10001,"entries":[]}}}""")
        }
    }

    @Test
    fun addAndGoalKeepTheirBounds() {
        val data = WaterData()
        // The edges 1 and 2000 are both accepted and kept in the order they were added.
        assertEquals(listOf(1, 2000), data.add("2026-12-14", 1).add("2026-12-14", 2000).day("2026-12-14").entries)
        listOf(0, 2001).forEach { assertThrows(IllegalArgumentException::class.java) { data.add("2026-12-14", it) } }
        assertEquals(100, data.setGoal("2026-12-14", 100).day("2026-12-14").goal)
        // setGoal also sets the default goal, not only the day's goal.
        assertEquals(10_000, data.setGoal("2026-12-14", 10_000).defaultGoal)
        listOf(99, 10_001).forEach { assertThrows(IllegalArgumentException::class.java) { data.setGoal("2026-12-14", it) } }
    }

    @Test
    fun datesReadInRussian() {
        assertEquals("14 декабря 2026", formatDate("2026-12-14"))
        assertEquals("1 мая 2026", formatDate("2026-05-01"))
    }
}
