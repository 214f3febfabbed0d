/*
 * Returned from a DisposableEffect to unregister the listener from preferences when the effect
 * leaves composition or its keys change.
 */
package com.example.watertracker

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

internal class PreferenceListenerDisposable(
    private val preferences: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
