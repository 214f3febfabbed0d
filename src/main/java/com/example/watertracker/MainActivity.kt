/*
 * Gets the view model and chooses dark or light mode from the stored theme. It matches the system
 * bar icons to that mode and shows WaterScreen inside WaterTrackerTheme.
 */
package com.example.watertracker

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.SideEffect
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.example.watertracker.ui.theme.WaterTrackerTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // ViewModelProvider returns the same WaterViewModel across configuration changes such as
        // rotation.
        val viewModel = ViewModelProvider(this).get(WaterViewModel::class.java)

        setContent {
            // If data is not loaded yet, the theme falls back to the system setting.
            val theme = viewModel.data?.theme ?: "system"
            val darkTheme =
                when (theme) {
                    "light" -> false
                    "dark" -> true
                    else -> isSystemInDarkTheme()
                }

            // SideEffect runs after each successful composition, so the bar icons follow every
            // theme change.
            SideEffect {
                val controller =
                    WindowCompat.getInsetsController(window, window.decorView)
                // Light appearance means dark icons, which stay readable on a light background.
                controller.isAppearanceLightStatusBars = !darkTheme
                controller.isAppearanceLightNavigationBars = !darkTheme
            }

            WaterTrackerTheme(theme) {
                WaterScreen(viewModel, lifecycle)
            }
        }
    }
}
