/*
 * Immutable tracker state whose methods return updated copies; a date without a stored day falls
 * back to a fresh day using the current default goal.
 */
package com.example.watertracker

data class WaterData(
    val defaultGoal: Int = 2_000,
    val days: Map<String, WaterDay> = emptyMap(),
    val customPortion: Int = 300,
    val theme: String = "system",
    val revision: Long = 0
) {
    fun day(date: String): WaterDay = days[date] ?: WaterDay(defaultGoal)

    fun add(date: String, amount: Int, timestamp: Long? = null): WaterData {
        require(amount in 1..2_000)
        val day = day(date)
        // Entries and times grow together, so index i of each list refers to the same drink.
        return copy(days = days + (date to day.copy(entries = day.entries + amount, times = day.times + timestamp)))
    }

    fun undo(date: String): WaterData {
        val day = days[date] ?: return this
        return copy(days = days + (date to day.copy(entries = day.entries.dropLast(1), times = day.times.dropLast(1))))
    }

    fun setGoal(date: String, goal: Int): WaterData {
        require(goal in 100..10_000)
        // The new goal also becomes the default for dates not yet recorded.
        return copy(defaultGoal = goal, days = days + (date to day(date).copy(goal = goal)))
    }
}
