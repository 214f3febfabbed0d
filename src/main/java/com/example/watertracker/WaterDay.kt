/*
 * One date's goal, drink amounts and their index-paired optional timestamps.
 */
package com.example.watertracker

data class WaterDay(
    val goal: Int,
    val entries: List<Int> = emptyList(),
    val times: List<Long?> = List(entries.size) { null }
) {
    val total: Long get() = entries.fold(0L) { sum, value -> sum + value }
}
