/*
 * Compose building blocks for a water-intake screen: a line-icon set, an animated circular
 * progress gauge, a rounded card container and a tinted hint row. All colours come from the
 * current MaterialTheme color scheme, so the pieces follow light or dark themes. KindNote draws
 * its icon through WaterIcon by string key, so the keys it passes ("leaf", "drop") must stay among
 * the branches of WaterIcon's when. WaterGauge reads theme colours during composition and only
 * uses them inside its Canvas lambda, because that draw scope cannot read composition locals.
 */
package com.example.watertracker

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sin

/**
 * Draws one of eight fixed icons selected by kind. The 24.dp size is appended after the caller's
 * modifier, so a size the caller sets earlier in the chain takes precedence and 24.dp is only the
 * default.
 */
@Composable
fun WaterIcon(kind: String, modifier: Modifier = Modifier, tint: Color = MaterialTheme.colorScheme.primary) {
    Canvas(modifier = modifier.size(24.dp)) {
        // Icons are drawn on a 24x24 grid scaled to the canvas size.
        scale(size.width / 24f, size.height / 24f, Offset.Zero) {
            // Widths are in grid units and scale with the canvas: on a 48-pixel canvas the scale
            // is 2, so a 1.7 stroke is drawn 3.4 pixels wide.
            val stroke = Stroke(width = 1.7f, cap = StrokeCap.Round, join = StrokeJoin.Round)
            // There is no else branch, so an unrecognised kind leaves the canvas blank rather than
            // failing.
            when (kind) {
                "target" -> { drawCircle(tint, 9f, Offset(12f, 12f), style = stroke); drawCircle(tint, 5f, Offset(12f, 12f), style = stroke); drawLine(tint, Offset(12f, 12f), Offset(22f, 2f), strokeWidth = 2f, cap = StrokeCap.Round) }
                "profile" -> { drawCircle(tint, 4f, Offset(12f, 7f), style = stroke); drawPath(Path().apply { moveTo(3f, 22f); cubicTo(3f, 11f, 21f, 11f, 21f, 22f) }, tint, style = stroke) }
                "calendar" -> { drawRoundRect(tint, Offset(3f, 5f), Size(18f, 17f), CornerRadius(2f, 2f), style = stroke); drawLine(tint, Offset(3f, 10f), Offset(21f, 10f), strokeWidth = 1.7f); drawLine(tint, Offset(8f, 2f), Offset(8f, 7f), strokeWidth = 1.7f, cap = StrokeCap.Round); drawLine(tint, Offset(16f, 2f), Offset(16f, 7f), strokeWidth = 1.7f, cap = StrokeCap.Round); drawCircle(tint, 1.2f, Offset(8f, 15f)); drawCircle(tint, 1.2f, Offset(15f, 15f)) }
                "cup" -> { drawPath(Path().apply { moveTo(5f, 4f); lineTo(7f, 22f); lineTo(17f, 22f); lineTo(19f, 4f); close() }, tint, style = stroke); drawLine(tint, Offset(8f, 11f), Offset(16f, 11f), strokeWidth = 2f, cap = StrokeCap.Round) }
                "drop" -> { drawPath(Path().apply { moveTo(12f, 2f); cubicTo(9f, 7f, 4f, 11f, 4f, 15f); cubicTo(4f, 25f, 20f, 25f, 20f, 15f); cubicTo(20f, 11f, 15f, 7f, 12f, 2f); close() }, Brush.verticalGradient(listOf(tint.copy(alpha = .55f), tint), endY = 24f)); drawPath(Path().apply { moveTo(8f, 13f); quadraticTo(6f, 18f, 11f, 19f) }, Color.White.copy(alpha = .7f), style = stroke) }
                "leaf" -> { drawPath(Path().apply { moveTo(12f, 22f); cubicTo(2f, 18f, 2f, 8f, 2f, 7f); cubicTo(10f, 7f, 12f, 14f, 12f, 22f) }, tint.copy(alpha = .65f)); drawPath(Path().apply { moveTo(12f, 22f); cubicTo(11f, 8f, 17f, 3f, 23f, 2f); cubicTo(24f, 13f, 20f, 19f, 12f, 22f) }, tint) }
                "stats" -> { listOf(4f to 12f, 10f to 4f, 16f to 8f).forEach { (x, y) -> drawRoundRect(tint, Offset(x, y), Size(4f, 21f - y), CornerRadius(1f, 1f), style = stroke) } }
                "settings" -> { listOf(6f, 12f, 18f).forEachIndexed { i, y -> drawLine(tint, Offset(3f, y), Offset(21f, y), strokeWidth = 1.7f, cap = StrokeCap.Round); drawCircle(tint, 2.5f, Offset(if (i == 1) 16f else 8f, y)) } }
            }
        }
    }
}

/**
 * Shows intake against the daily goal as a ring arc plus a wavy water fill inside the ring, with a
 * percentage label on top.
 */
@Composable
fun WaterGauge(total: Long, goal: Int, modifier: Modifier = Modifier) {
    // The fill fraction is clamped, so overshooting the goal stops at a full gauge: 2500 of 2000
    // gives 1.25, which becomes 1.
    val target = (total / goal.toFloat()).coerceIn(0f, 1f)
    // Drawing uses level rather than target, so a change in total makes the arc and water rise or
    // fall smoothly instead of jumping.
    val level by animateFloatAsState(target, label = "waterLevel")
    // The percentage is neither clamped nor rounded: 2500 of 2000 shows 125%, and 1999 of 2000
    // truncates to 99%.
    val percent = 100L * total / goal
    val ringColor = MaterialTheme.colorScheme.primaryContainer
    val textColor = MaterialTheme.colorScheme.onSurface
    val waterColor = MaterialTheme.colorScheme.primary
    Box(
        modifier = modifier.semantics { contentDescription = "Выполнено $percent процентов дневной цели" },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // d is the shorter side; p is the inset of the inner water circle from the edge.
            val d = minOf(size.width, size.height); val p = 14.dp.toPx()
            // With a radius of d/2 − 5dp and a 9dp stroke, the ring covers d/2 − 9.5dp to d/2 −
            // 0.5dp, so it stays inside the canvas.
            drawCircle(ringColor, d / 2f - 5.dp.toPx(), style = Stroke(9.dp.toPx()))
            // The arc starts at 12 o'clock (−90°) and sweeps clockwise; half the goal gives 180°.
            // The same 5dp inset keeps it on top of the ring.
            if (level > 0f) drawArc(waterColor.copy(alpha = .45f), -90f, level * 360f, false, Offset(5.dp.toPx(), 5.dp.toPx()), Size(d - 10.dp.toPx(), d - 10.dp.toPx()), style = Stroke(9.dp.toPx(), cap = StrokeCap.Round))
            // Clipping to this circle trims the rectangular wave paths into a round pool.
            val inner = Path().apply { addOval(Rect(p, p, d - p, d - p)) }
            clipPath(inner) {
                if (level > 0f) {
                    // The water surface y is measured upward from the inner circle's bottom. With
                    // d = 200 and p = 20 at level 0.5, top = 200 − 20 − 160 × 0.5 = 100, the
                    // centre.
                    val top = d - p - (d - 2f * p) * level
                    // Two phase-shifted sine waves fill the inner circle up to the current level.
                    repeat(2) { layer ->
                        drawPath(Path().apply {
                            // Each path starts at the bottom-left, follows the wave across and
                            // closes along the bottom, so everything below the surface is filled.
                            moveTo(0f, d)
                            var x = 0
                            while (x <= d.toInt()) {
                                // x/d × 6.28 spans about one sine period across the width. Each
                                // layer is phase-shifted by 2 radians, and the amplitude is 5dp.
                                lineTo(x.toFloat(), top + sin(x / d * 6.28f + layer * 2f) * 5.dp.toPx())
                                // Sampling every 3 pixels may stop just short of d; the following
                                // lineTo(d, d) finishes the edge.
                                x += 3
                            }
                            lineTo(d, d)
                            close()
                        }, waterColor.copy(alpha = if (layer == 0) .20f else .40f))
                    }
                }
            }
        }
        // The label's own semantics are cleared, so accessibility services announce only the Box's
        // contentDescription.
        Text(
            "$percent%",
            Modifier
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp)
                .clearAndSetSemantics { },
            color = textColor,
            fontSize = 27.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * A full-width card whose children are laid out in a column with 16dp padding and 10dp gaps.
 */
@Composable
fun SoftCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(26.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface, contentColor = MaterialTheme.colorScheme.onSurface)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}

/**
 * The leaf flag switches the background, icon and text colours from the primary to the secondary
 * palette, and the icon from drop to leaf.
 */
@Composable
fun KindNote(text: String, leaf: Boolean = false) {
    val scheme = MaterialTheme.colorScheme
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(if (leaf) scheme.secondaryContainer else scheme.primaryContainer)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 28.dp size comes before WaterIcon's own 24.dp, so the icon is drawn at 28dp.
        WaterIcon(if (leaf) "leaf" else "drop", Modifier.size(28.dp), if (leaf) scheme.secondary else scheme.primary)
        Text(text, Modifier, if (leaf) scheme.onSecondaryContainer else scheme.onPrimaryContainer, style = MaterialTheme.typography.bodyMedium)
    }
}
