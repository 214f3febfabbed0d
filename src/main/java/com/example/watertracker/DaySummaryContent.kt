/*
 * Shows one day's formatted date, its total against the goal in ml, a full-width progress bar, and
 * a status line that says either that the goal is reached or what whole percent is done.
 */
package com.example.watertracker

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ColumnScope.DaySummaryContent(
    date: String,
    day: WaterDay,
    colors: ColorScheme
) {
    Text(
        formatDate(date),
        fontWeight = FontWeight.SemiBold
    )
    Text(
        "${day.total} / ${day.goal} мл",
        style = MaterialTheme.typography.headlineSmall
    )
    LinearProgressIndicator(
        progress = remember(day) { DayProgress(day) },
        modifier = Modifier.fillMaxWidth()
    )
    // When goal is 0 and total is not negative, this branch is taken, so the division below is
    // skipped.
    Text(
        if (day.total >= day.goal) {
            "Цель достигнута"
        } else {
            "${day.total * 100L / day.goal}% от цели"
        },
        color = colors.onSurfaceVariant
    )
}
