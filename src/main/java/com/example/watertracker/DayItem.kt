/*
 * Looks up the entry at index in items and shows its date and day summary inside SoftCard.
 */
package com.example.watertracker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.DayItem(
    items: List<Pair<String, WaterDay>>,
    index: Int,
    colors: ColorScheme
) {
    // Throws if index is outside items.
    val (date, day) = items[index]
    SoftCard {
        DaySummaryContent(date, day, colors)
    }
}
