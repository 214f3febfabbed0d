/*
 * Shows water intake statistics for the last 7 or 30 days ending today, reading per-day records
 * from data.days keyed by each date's ISO string. Statistics builds a date window from the saved
 * period, looks up the records for those dates, and computes the total, the average over recorded
 * days and the count of days that met their own goal. The bar chart, summary cards and per-day
 * list all reuse the same dates list, so they stay aligned with the chosen period.
 */
package com.example.watertracker

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
fun Statistics(data: WaterData, today: LocalDate) {
    // rememberSaveable keeps the chosen period across recomposition and configuration changes; the
    // chips below set it only to 7 or 30.
    var period by rememberSaveable { mutableIntStateOf(7) }
    // Dates run oldest first and end with today; for example, period 7 on the 10th gives the 4th
    // through the 10th, so index period - 1 is always today.
    val dates = (period - 1 downTo 0).map { today.minusDays(it.toLong()) }
    // Dates with no record are dropped here, so entries can be shorter than dates.
    val entries = dates.mapNotNull { data.days[it.toString()] }
    val total = entries.sumOf(WaterDay::total)
    // The average divides by recorded days, not by the period, and integer division truncates:
    // 5000 ml over 3 recorded days gives 1666. The empty check avoids dividing by zero.
    val average = if (entries.isEmpty()) 0L else total / entries.size
    // Each day is compared with its own stored goal, not with a shared target.
    val achieved = entries.count { it.total >= it.goal }
    val colors = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            listOf(7, 30).forEach { days ->
                FilterChip(selected = period == days, onClick = { period = days }, label = { Text("$days дней") })
            }
        }
        SoftCard {
            Text("Ваш водный ритм", style = MaterialTheme.typography.titleLarge)
            Text(
                "${dates.first().format(DateTimeFormatter.ofPattern("d MMM", Locale.forLanguageTag("ru")))} — ${
                    today.format(DateTimeFormatter.ofPattern("d MMM", Locale.forLanguageTag("ru")))
                }",
                color = colors.onSurfaceVariant,
            )
            Text("$total мл", fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Text(
                "Всего за выбранный период",
                color = colors.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Unlike entries, missing days become 0 here, so every date keeps its own bar slot.
            val values = dates.map { data.days[it.toString()]?.total ?: 0L }
            // The maximum is floored at 1 so the height calculation never divides by zero when
            // every value is 0.
            val maximum = values.maxOrNull()?.coerceAtLeast(1L) ?: 1L
            Canvas(Modifier.fillMaxWidth().height(128.dp).semantics {
                contentDescription = "График воды за $period дней. Всего $total миллилитров. Подробные значения ниже."
            }) {
                // The width is split into equal slots; each bar fills the middle 70% of its slot,
                // leaving 15% on each side.
                val slotWidth = size.width / period
                values.forEachIndexed { index, value ->
                    val barHeight = (size.height * value / maximum).coerceAtLeast(3.dp.toPx())
                    drawRoundRect(
                        color = if (value == 0L) colors.outline.copy(alpha = 0.4f) else colors.primary.copy(
                            alpha = if (index == period - 1) 1f else 0.6f,
                        ),
                        topLeft = Offset(index * slotWidth + slotWidth * 0.15f, size.height - barHeight),
                        size = Size(slotWidth * 0.7f, barHeight),
                        cornerRadius = CornerRadius(4.dp.toPx()),
                    )
                }
            }
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                // Only the first date's day of month and a label for today mark the axis ends.
                Text(dates.first().dayOfMonth.toString(), fontSize = 12.sp)
                Text("Сегодня", fontSize = 12.sp)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            SoftCard(Modifier.weight(1f)) {
                Text("$average мл", fontSize = 21.sp, fontWeight = FontWeight.Bold)
                Text("В среднем за день с записью", color = colors.onSurfaceVariant, fontSize = 12.sp)
            }
            SoftCard(Modifier.weight(1f)) {
                Text("$achieved", fontSize = 21.sp, fontWeight = FontWeight.Bold)
                Text("Дней с достигнутой целью", color = colors.onSurfaceVariant, fontSize = 12.sp)
            }
        }
        // The per-day list appears only once at least one date in the window has a record.
        if (entries.isEmpty()) {
            KindNote("Здесь появится ваш прогресс. Начните с первого стакана воды.", true)
        } else {
            SoftCard {
                Text("По дням", style = MaterialTheme.typography.titleMedium)
                // Rows are listed newest first, and dates without a record show a placeholder
                // instead of totals.
                dates.reversed().forEach { date ->
                    val day = data.days[date.toString()]
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                        Text(
                            date.format(DateTimeFormatter.ofPattern("d MMM", Locale.forLanguageTag("ru"))),
                            Modifier.weight(1f),
                        )
                        Text(
                            day?.let { "${it.total} / ${it.goal} мл" } ?: "Нет записи",
                            color = colors.onSurfaceVariant,
                        )
                    }
                }
            }
        }
        Text(
            "Серые отметки — дни без воды или без записи. Среднее рассчитано только по дням с записью; цель учитывается отдельно для каждого дня.",
            color = colors.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
