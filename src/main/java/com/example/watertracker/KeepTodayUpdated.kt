/*
 * Writes the current ISO date into today every second until the calling coroutine is cancelled.
 */
package com.example.watertracker

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.delay

internal suspend fun keepTodayUpdated(today: MutableState<String>) {
    while (true) {
        today.value = LocalDate.now().toString()
        delay(1000)
    }
}
