/*
 * Gives total divided by goal, clamped to 0..1, e.g. 750/2000 gives 0.375.
 */
package com.example.watertracker

internal class DayProgress(
    private val day: WaterDay
) : () -> Float {
    override fun invoke(): Float {
        return (day.total.toFloat() / day.goal).coerceIn(0f, 1f)
    }
}
