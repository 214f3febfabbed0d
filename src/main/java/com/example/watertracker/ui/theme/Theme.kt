/*
 * Supplies the app's Material 3 theme wrapper, which chooses between two fixed color schemes from
 * a theme preference string. The composable turns the string into a dark flag, picks the matching
 * scheme and passes it with the shared Typography to MaterialTheme. Inside that, it also sets the
 * default content color, so text and icons with no explicit color take the scheme's onBackground.
 */
package com.example.watertracker.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * Light palette; surfaceContainerHighest is set equal to surface, so components drawn on that role
 * look the same as plain surfaces.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF0879AD),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDFF4FD),
    onPrimaryContainer = Color(0xFF12445D),
    secondary = Color(0xFF45806D),
    secondaryContainer = Color(0xFFE6F4EE),
    onSecondaryContainer = Color(0xFF285B4D),
    background = Color(0xFFF1F9FE),
    onBackground = Color(0xFF102D4A),
    surface = Color(0xFFFCFEFF),
    onSurface = Color(0xFF102D4A),
    surfaceVariant = Color(0xFFE7F3FA),
    onSurfaceVariant = Color(0xFF51697C),
    outline = Color(0xFFB5D1DF),
    surfaceContainerHighest = Color(0xFFFCFEFF)
)

/**
 * Dark palette with the same roles as the light one, again with surfaceContainerHighest equal to
 * surface.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF70D0F6),
    onPrimary = Color(0xFF003447),
    primaryContainer = Color(0xFF254D66),
    onPrimaryContainer = Color(0xFFB9E9FC),
    secondary = Color(0xFF8BC9B1),
    secondaryContainer = Color(0xFF294A40),
    onSecondaryContainer = Color(0xFFBAE4D1),
    background = Color(0xFF142B3B),
    onBackground = Color(0xFFF2FAFF),
    surface = Color(0xFF203E52),
    onSurface = Color(0xFFF2FAFF),
    surfaceVariant = Color(0xFF213C4E),
    onSurfaceVariant = Color(0xFFC4DAE8),
    outline = Color(0xFF436174),
    surfaceContainerHighest = Color(0xFF203E52)
)

@Composable
fun WaterTrackerTheme(
    theme: String = "system",
    content: @Composable () -> Unit
) {

    // Only the exact lowercase strings "light" and "dark" force a mode; any other value, such as
    // the default "system" or "Dark", follows the device setting.
    val useDark = when (theme) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }

    val colorScheme = if (useDark) DarkColors else LightColors

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = {
            // Default content color follows the scheme's onBackground
            CompositionLocalProvider(
                LocalContentColor provides colorScheme.onBackground,
                content = content
            )
        }
    )
}
